/*
 * Keeps one shared OrderTickets instance per process, created on the first getInstance_ call and
 * bound to the application context. Later calls return that same instance and ignore their context
 * argument.
 */
package cl.recorrido.booking.models.booking;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderTickets_
    extends OrderTickets
{

    private Context context_;
    private Object rootFragment_;
    private static OrderTickets_ instance_;

    private OrderTickets_(Context context) {
        context_ = context;
    }

    private OrderTickets_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static OrderTickets_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is cleared while the instance is built and restored afterwards,
            // so construction cannot trigger it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, not the caller's, so the singleton holds no
            // reference to an activity.
            instance_ = new OrderTickets_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
