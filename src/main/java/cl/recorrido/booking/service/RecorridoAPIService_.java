/*
 * Holds one process-wide RecorridoAPIService, built on the first getInstance_ call from the
 * application context. init_ then assigns the static settings service that every URL build reads.
 * Later calls ignore their context and return the same object, so its access token, session flag
 * and cookies are shared by all callers.
 */
package cl.recorrido.booking.service;

import android.content.Context;

import cl.recorrido.booking.util.settings.AppEnvironmentSettingsSrv_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecorridoAPIService_
    extends RecorridoAPIService
{

    private Context context_;
    private Object rootFragment_;

    private RecorridoAPIService_(Context context) {
        context_ = context;
    }

    private RecorridoAPIService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RecorridoAPIService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RecorridoAPIService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static RecorridoAPIService_ instance_;

    private void init_() {
        // Assigns the static field, so every RecorridoAPIService instance sees this settings
        // service.
        appEnvironmentSettingsSrv = AppEnvironmentSettingsSrv_.getInstance_(context_);
    }

}
