/*
 * Gives one process-wide NotificationService, created on first request and tied to the application
 * context, and fills its `info` field from the Infos_ instance. Going through getInstance_ is what
 * makes sure `info` is set before any alarm method reads it.
 */
package cl.recorrido.booking.service;

import android.content.Context;

import cl.recorrido.booking.models.Infos_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationService_
    extends NotificationService
{

    private Context context_;
    private Object rootFragment_;

    private static NotificationService_ instance_;

    private NotificationService_(Context context) {
        context_ = context;
    }

    private NotificationService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NotificationService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and then restored,
            // so this construction does not register with a notifier that is in use.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NotificationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        info = Infos_.getInstance_(context_);
    }

}
