/*
 * Resets local state after the app is updated. onPackageChanged deletes a set of preference keys,
 * stores the startup wizard flag, and resets the cached data. Both fields must be filled before it
 * runs.
 */
package cl.recorrido.booking;

import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.util.settings.SettingSrv;

import org.androidannotations.api.support.content.AbstractBroadcastReceiver;

public class UpdateReceiver extends AbstractBroadcastReceiver {

    public DatabaseHelper dbHelper;

    public SettingSrv settingSrv;

    /**
     * Runs on every package replacement, so repeated runs must leave the same end state.
     */
    void onPackageChanged() {
        // delete old preference keys
        settingSrv.remove("feedback_not_required");
        settingSrv.remove("rating_not_required");
        settingSrv.remove("rating_pages_counter");
        settingSrv.remove("feedback_pages_counter");
        settingSrv.remove("has_many_operators_counter");
        settingSrv.remove("rating_banner_shown_times");
        settingSrv.remove("feedback_banner_shown_times");
        settingSrv.remove("last_purchase_date");
        settingSrv.remove("feedback_schedule_ids_stn_key");
        settingSrv.remove("rating_banner_closed");
        settingSrv.remove("first_ever_search");
        // The flag is stored as the text "true", not as a boolean value.
        settingSrv.save("startup_wizard_been_shown", Boolean.toString(true));
        dbHelper.cachedData.reset();
    }
}
