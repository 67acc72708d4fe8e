/*
 * Subclass that fetches the NotificationService_ instance into notificationService on every
 * broadcast before running the parent onReceive, which depends on that field.
 */
package cl.recorrido.booking.notification;

import android.content.Context;
import android.content.Intent;

import cl.recorrido.booking.service.NotificationService_;

public final class NotificationReceiver_ extends NotificationReceiver {

  private void init_(Context context) {
    notificationService = NotificationService_.getInstance_(context);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    init_(context);
    super.onReceive(context, intent);
  }
}
