/*
 * Supplies one shared ReminderService, created on first request and wired to the DatabaseHelper_
 * and PermissionsService_ singletons.
 */
package cl.recorrido.booking.usertrips.service;

import android.content.Context;

import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.service.PermissionsService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReminderService_
    extends ReminderService
{

    private Context context_;
    private Object rootFragment_;

    private static ReminderService_ instance_;

    private ReminderService_(Context context) {
        context_ = context;
    }

    private ReminderService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ReminderService_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is active while the service is built, so nothing it creates registers as
            // a view listener elsewhere.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context keeps the shared instance from retaining the
            // activity that first requested it.
            instance_ = new ReminderService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        dbHelper = DatabaseHelper_.getInstance_(context_);
        permissionsService = PermissionsService_.getInstance_(context_);
    }

}
