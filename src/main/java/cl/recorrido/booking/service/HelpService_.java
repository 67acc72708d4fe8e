/*
 * Process-wide singleton of HelpService. getInstance_ creates it once from the application
 * context, so no activity is held. init_ then sets apiService and infos from their own singletons
 * before the instance is returned. The OnViewChangedNotifier in use is set aside during
 * construction and put back afterwards. Later calls return the same instance whatever context they
 * pass.
 */
package cl.recorrido.booking.service;

import android.content.Context;

import cl.recorrido.booking.models.Infos_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpService_
    extends HelpService
{

    private Context context_;
    private Object rootFragment_;
    private static HelpService_ instance_;

    private HelpService_(Context context) {
        context_ = context;
    }

    private HelpService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static HelpService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HelpService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        apiService = RecorridoAPIService_.getInstance_(context_);
        infos = Infos_.getInstance_(context_);
    }

}
