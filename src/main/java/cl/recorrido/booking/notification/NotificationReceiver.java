/*
 * Broadcast receiver that reads the schedule, e-ticketing, operator, terminal and date extras from
 * the intent and passes them to showNotification. A missing extra becomes 0, false or null.
 */
package cl.recorrido.booking.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cl.recorrido.booking.service.NotificationService;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * This must be assigned before onReceive runs; NotificationReceiver_ sets it on every
     * broadcast.
     */
    public NotificationService notificationService;

    @Override
    public void onReceive(Context context, Intent intent) {
        long scheduleId = intent.getLongExtra("BUS_SCHEDULE_ID", 0L);
        boolean eticket = intent.getBooleanExtra("IS_ALLOWS_ETICKETING", false);
        String busOperator = intent.getStringExtra("BUS_OPERATOR");
        String terminal = intent.getStringExtra("TERMINAL");
        String date = intent.getStringExtra("DATE");

        notificationService.showNotification(context, scheduleId, eticket, busOperator, terminal, date);
    }
}
