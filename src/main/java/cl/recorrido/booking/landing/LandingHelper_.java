/*
 * Supplies one process-wide LandingHelper instance, created lazily and bound to the application
 * context so it outlives any single activity.
 */
package cl.recorrido.booking.landing;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LandingHelper_
    extends LandingHelper
{

    private Context context_;
    private Object rootFragment_;
    private static LandingHelper_ instance_;

    private LandingHelper_(Context context) {
        context_ = context;
    }

    private LandingHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LandingHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // Parks the active view notifier while the instance is built, so building it does not
            // attach to the notifier of the screen currently being created, then restores it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LandingHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
