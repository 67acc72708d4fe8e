/*
 * Generated AndroidAnnotations subclass that keeps one ResultsService per process, created on the
 * first request with the application context. init_ supplies the shared API client and the Infos
 * operator catalog from their own singletons.
 */
package cl.recorrido.booking.search.service;

import android.content.Context;

import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResultsService_
    extends ResultsService
{

    private Context context_;
    private Object rootFragment_;
    private static ResultsService_ instance_;

    private ResultsService_(Context context) {
        context_ = context;
    }

    private ResultsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ResultsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is swapped out while the bean is built so that it attaches to no view,
            // and then it is restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ResultsService_(context.getApplicationContext());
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
