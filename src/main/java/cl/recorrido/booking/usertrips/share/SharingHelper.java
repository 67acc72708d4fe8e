/*
 * Adds a share item to a toolbar's menu. When the item is tapped, it builds plain text for a trip
 * and hands that text to the system chooser. The text is built at tap time from the schedule
 * object captured at setup, so later changes to that same object show up in what is shared. The
 * text has a route line, a date line in the departure's own offset, a line with the hour and the
 * capitalized terminal, and a line with the operator.
 */
package cl.recorrido.booking.usertrips.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;

import java.text.ParseException;

/**
 * Puts a share action for a trip in a toolbar's menu. It sends the trip (route, date, departure
 * hour and terminal, operator) as text through the system's share chooser.
 */
public class SharingHelper {

    private static final String TAG = "SharingHelper";

    public static void initMenuBar(final Toolbar toolbar, SettingSrv settingSrv, final BusSchedule busSchedule) {
        // Each call adds one more item, so calling this twice on the same toolbar shows two share
        // actions.
        MenuItem share = toolbar.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.share_trip);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The context is read from the toolbar when the item is tapped, and it is used to
                // start the chooser.
                Context context = toolbar.getContext();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, prepareText(context, busSchedule));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_trip)));
                return true;
            }
        });
    }

    /**
     * Package-private so the text can be built without a toolbar. A departure date that can't be
     * parsed only drops the date line; the other lines are still written.
     */
    static String prepareText(Context context, BusSchedule busSchedule) {
        StringBuilder text = new StringBuilder(context.getString(R.string.trip_to,
                busSchedule.getDepartureCity(), busSchedule.getDestinationCity()));
        try {
            text.append("\n").append(Utils.formatDateMonthLetters(Utils.parseLongDate(busSchedule.getDepartsAt()),
                    Utils.extractTimeZone(busSchedule.getDepartsAt())));
        } catch (ParseException e) {
            Log.e(TAG, "Can't format trip date", e);
        }
        // Unlike the date line above, a departure date that can't be read here ends in
        // IllegalArgumentException from extractHoursFromDateStr rather than in a log entry.
        text.append("\n").append(context.getString(R.string.trip_departure,
                Utils.extractHoursFromDateStr(busSchedule.getDepartsAt()), Utils.capitalizeEachWord(busSchedule.getTerminalDeparture())));
        text.append("\n").append(busSchedule.getBusOperator());
        return text.toString();
    }
}
