/*
 * Generated AndroidAnnotations subclass that holds one shared AuthentificationSetvice per process
 * and wires its two bean dependencies from their own singletons. getInstance_ creates it on the
 * first call using the application context, so every later caller gets the same instance whatever
 * context it passes.
 */
package cl.recorrido.booking.search.service;

import android.content.Context;

import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.AppEnvironmentSettingsSrv_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthentificationSetvice_
    extends AuthentificationSetvice
{

    private Context context_;
    private Object rootFragment_;
    private static AuthentificationSetvice_ instance_;

    private AuthentificationSetvice_(Context context) {
        context_ = context;
    }

    private AuthentificationSetvice_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AuthentificationSetvice_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared during construction and restored afterwards, so building the
            // bean does not register with any view being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AuthentificationSetvice_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        apiService = RecorridoAPIService_.getInstance_(context_);
        appEnvironmentSettingsSrv = AppEnvironmentSettingsSrv_.getInstance_(context_);
    }

}
