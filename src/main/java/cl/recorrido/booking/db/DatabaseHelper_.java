/*
 * Provides one lazily created DatabaseHelper per process, built on the application context.
 */
package cl.recorrido.booking.db;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DatabaseHelper_
    extends DatabaseHelper
{

    private Context context_;
    private Object rootFragment_;
    private static DatabaseHelper_ instance_;

    private DatabaseHelper_(Context context) {
        super(context);
        context_ = context;
    }

    private DatabaseHelper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DatabaseHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the helper is built and restored afterwards, so
            // construction registers nothing with the caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used, so the singleton does not hold the caller's
            // activity.
            instance_ = new DatabaseHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
