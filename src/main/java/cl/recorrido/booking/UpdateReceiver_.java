/*
 * Receiver that fills the settings and database fields on each broadcast, lets the parent handle
 * the broadcast, and then runs onPackageChanged only for the package-replaced action.
 */
package cl.recorrido.booking;

import android.content.Context;
import android.content.Intent;

import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.util.settings.SettingSrv_;

public final class UpdateReceiver_ extends UpdateReceiver {
    public static final String ACTIONS_ON_PACKAGE_CHANGED = "android.intent.action.PACKAGE_REPLACED";

    private void init_(Context context) {
        settingSrv = SettingSrv_.getInstance_(context);
        dbHelper = DatabaseHelper_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent fromIntent) {
        init_(context);
        super.onReceive(context, fromIntent);
        // Calling equals on the constant also handles an intent whose action is null.
        if (ACTIONS_ON_PACKAGE_CHANGED.equals(fromIntent.getAction())) {
            onPackageChanged();
        }
    }
}
