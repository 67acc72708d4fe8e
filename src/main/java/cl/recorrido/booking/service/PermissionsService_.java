/*
 * Gives one process-wide PermissionsService, created on first request and bound to the application
 * context rather than to an activity. The class holds no injected fields, so init_ has nothing to
 * set up.
 */
package cl.recorrido.booking.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionsService_
    extends PermissionsService
{

    private Context context_;
    private Object rootFragment_;

    private static PermissionsService_ instance_;

    private PermissionsService_(Context context) {
        context_ = context;
    }

    private PermissionsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PermissionsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the instance is built and then put back, so
            // construction leaves any notifier in use untouched.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PermissionsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
