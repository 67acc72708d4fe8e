/*
 * Provides a single process-wide TravelerManager built on the application context and wired to the
 * shared API, database and authentication services. The first call to getInstance_ creates it, and
 * every later call returns that same instance.
 */
package cl.recorrido.booking.profile;

import android.content.Context;

import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TravelerManager_
    extends TravelerManager
{

    private static TravelerManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private TravelerManager_(Context context) {
        context_ = context;
    }

    private TravelerManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static TravelerManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while the instance is set up, so initialization registers no
            // view listener.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, not the caller's, so the singleton keeps no
            // activity alive.
            instance_ = new TravelerManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        apiService = RecorridoAPIService_.getInstance_(context_);
        dbHelper = DatabaseHelper_.getInstance_(context_);
        authService = AuthentificationSetvice_.getInstance_(context_);
    }

}
