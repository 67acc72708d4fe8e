/*
 * Builds one AppEnvironmentSettingsSrv for the whole process on first request and fills it before
 * handing it out. The string resources become the fallback values, and the shared SettingSrv
 * becomes the source of overrides. Later calls return the same instance whatever context they
 * pass.
 */
package cl.recorrido.booking.util.settings;

import android.content.Context;
import android.content.res.Resources;

import cl.recorrido.booking.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton of AppEnvironmentSettingsSrv for the process; the defaults come from the string
 * resources.
 */
public final class AppEnvironmentSettingsSrv_
    extends AppEnvironmentSettingsSrv
{

    private Context context_;
    private Object rootFragment_;

    private static AppEnvironmentSettingsSrv_ instance_;

    private AppEnvironmentSettingsSrv_(Context context) {
        context_ = context;
    }

    private AppEnvironmentSettingsSrv_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AppEnvironmentSettingsSrv_ getInstance_(Context context) {
        if (instance_ == null) {
            // The library's current view-change notifier is set aside while the instance is built
            // and restored afterwards, so building it does not register with a notifier a caller
            // has active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the long-lived instance holds no activity.
            instance_ = new AppEnvironmentSettingsSrv_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs before getInstance_ returns, so the getters never see a null settingSrv or fallback.
     * The resources are read only this once.
     */
    private void init_() {
        Resources resources_ = context_.getResources();
        apiBaseUrl = resources_.getString(R.string.api_base_url);
        apiLogin = resources_.getString(R.string.api_login);
        apiPassword = resources_.getString(R.string.api_password);
        apiClientId = resources_.getString(R.string.api_client_id);
        apiClientSecret = resources_.getString(R.string.api_client_secret);
        apiRedirectUri = resources_.getString(R.string.api_redirect_uri);
        settingSrv = SettingSrv_.getInstance_(context_);
    }

}
