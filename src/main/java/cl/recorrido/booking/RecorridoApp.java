package cl.recorrido.booking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.settings.SettingSrv_;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

/**
 * The application: it holds what every screen and service reads, the app's language among them.
 */
public class RecorridoApp extends Application {

    private static RecorridoApp instance;

    /**
     * True until the splash screen has run in this process. An activity restored without it (the
     * process was killed in the background) restarts the app, so that the data the splash loads is
     * there.
     */
    public static boolean appNeedsRestarting = true;

    /**
     * "es" or "en": the language of the API's answers.
     */
    public static String currentLanguage;

    public static Locale currentLocale;

    private static int displayDpi = DisplayMetrics.DENSITY_MEDIUM;

    /**
     * The infos loaded by the splash screen.
     */
    public Infos infos;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appNeedsRestarting = true;
        // The app speaks Spanish unless the device is set to English.
        if ("en".equals(Locale.getDefault().getLanguage())) {
            currentLanguage = "en";
            currentLocale = Locale.ENGLISH;
        } else {
            currentLanguage = "es";
            currentLocale = Constants.LOCALE_ES;
        }
        infos = Infos_.getInstance_(this);
    }

    public static RecorridoApp getInstance() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    /**
     * Starts the app again from the splash screen on a new task and closes the activity.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, SplashAct_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static int getDisplayDpi() {
        return displayDpi;
    }

    public static void setDisplayDpi(int dpi) {
        displayDpi = dpi;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(instance);
    }

    /**
     * The back-office id of the one bus operator a white-label build sells; empty in this app.
     */
    public static String getWhitelabelBOId() {
        return instance.getString(R.string.api_whitelabel_bo_id);
    }

    /**
     * True for the first search since the app was installed or updated (the update clears the
     * "first_ever_search" setting).
     */
    public static boolean isFirstSearch() {
        SettingSrv settingSrv = SettingSrv_.getInstance_(instance);
        boolean firstSearch = !settingSrv.contains("first_ever_search");
        if (firstSearch) {
            settingSrv.save("first_ever_search", "true");
        }
        return firstSearch;
    }

    public CachedDataProvider getCachedDataProvider() {
        return CachedDataProvider_.getInstance_(this);
    }
}
