/*
 * RecyclerView adapter for the reminders of one calendar event. Each row shows when the reminder
 * fires and the event's description, and passes delete clicks and row clicks to a listener. All
 * rows share the one event and time zone given at construction.
 */
package cl.recorrido.booking.usertrips;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.usertrips.service.CalendarEvent;
import cl.recorrido.booking.usertrips.service.CalendarReminder;
import cl.recorrido.booking.util.Utils;

import com.daimajia.swipe.SwipeLayout;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RemindersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the caller's list itself, so changes to it appear after the usual RecyclerView
     * notify calls.
     */
    protected List<CalendarReminder> mDataset;
    private RemindersEventsListener eventsListener;
    private TimeZone timeZone;
    private CalendarEvent event;


    public RemindersAdapter(List<CalendarReminder> lstItems, CalendarEvent event, TimeZone timeZone, RemindersEventsListener tripEventsListener) {
        mDataset = lstItems;
        this.event = event;
        this.eventsListener = tripEventsListener;
        this.timeZone = timeZone;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final CalendarReminder reminder = mDataset.get(position);

        if (reminder != null) {

            ViewHolder viewHolder = (ViewHolder) holder;

            if (event != null){

                // The firing time is the event time minus the offset: an event at 18:00 with an
                // offset of 60 shows 17:00.
                long date = event.getEventTime() - TimeUnit.MINUTES.toMillis(reminder.getAlarmTimeBefore());

                viewHolder.reminderDate.setText(Utils.formatDateMonthLetters(new Date(date), timeZone) + " " + Utils.extractHoursFromDate(date, timeZone));
                viewHolder.reminderDescr.setText(event.getDiscription());
            }



            // Listeners are set again on every bind, so a recycled row reports the reminder now at
            // its position.
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    eventsListener.onItemDelete(reminder);
                }
            });

            // Row clicks go to the swipe layout's surface view; deletes come from the separate
            // bottom_wrapper view.
            viewHolder.mSwipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    eventsListener.onItemClick(reminder);
                }
            });
        }

    }

    @Override
    public int getItemCount() {

        return mDataset.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item, parent, false);

        RemindersAdapter.ViewHolder viewHolder = new RemindersAdapter.ViewHolder(view);

        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView reminderDate;
        public TextView reminderDescr;
        public LinearLayout deleteBtn;
        public SwipeLayout mSwipeLayout;

        public ViewHolder(View view) {
            super(view);
            mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
            reminderDate = (TextView) view.findViewById(R.id.reminder_date);

            deleteBtn = (LinearLayout) view.findViewById(R.id.bottom_wrapper);

            reminderDescr = (TextView) view.findViewById(R.id.reminder_descr);
        }
    }

    /**
     * Callbacks for row actions; each one receives the reminder bound at that row.
     */
    public interface RemindersEventsListener {

        void onItemDelete(CalendarReminder reminder);
        void onItemClick(CalendarReminder reminder);
    }
}
