package cl.recorrido.booking.promotion;

import android.content.SharedPreferences;

import cl.recorrido.booking.RecorridoApp;

import java.util.Date;

/**
 * PromoHelper allows to find out if there is new promo data in App.
 */
public class PromoHelper {

    private Date lastUpdateDate;
    private Date savedUpdateDate;

    /**
     * @return - the date of the last promo changes on server side.
     */
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    /**
     * Stores in memory the date of last changes on server side.
     */
    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Tells you if the date has been put into memory by {@link #setLastUpdateDate(Date)}.
     * @return - whether the last update date exists.
     */
    public boolean exists() {
        return lastUpdateDate != null;
    }


    /**
     * Compares the last update date from server with the one saved on local storage.
     * @return - true if the date has been changed.
     */
    public boolean hasChanged() {
        // The stored date is read from preferences only on the first call. After that the cached
        // value is used, and saveDateLocally keeps it up to date.
        if (savedUpdateDate == null) {
            savedUpdateDate = getSavedUpdateDate();
        }
        // If the server date was never set, equals(null) is false, so this reports a change.
        return !savedUpdateDate.equals(lastUpdateDate);
    }

    /**
     * Saves date of last changes from server to the phone locally.
     * Used when promos have been loaded in the {@link PromoFragment}.
     */
    public void saveDateLocally() {
        if (lastUpdateDate != null) {
            // The cached date is changed in place, so hasChanged sees the new value without
            // reading preferences again.
            if (savedUpdateDate == null) {
                savedUpdateDate = new Date();
            }
            savedUpdateDate.setTime(lastUpdateDate.getTime());
            SharedPreferences.Editor editor = RecorridoApp.getPreferences().edit();
            editor.putLong("promo_update_date", savedUpdateDate.getTime());
            // apply() writes asynchronously, but the cached date is already updated in memory.
            editor.apply();
        }
    }

    private Date getSavedUpdateDate() {
        SharedPreferences prefs = RecorridoApp.getPreferences();
        Date result = new Date();
        // With no stored date the result is epoch 0, which differs from any real server date, so
        // hasChanged is true.
        result.setTime(prefs.getLong("promo_update_date", 0L));
        return result;
    }

}
