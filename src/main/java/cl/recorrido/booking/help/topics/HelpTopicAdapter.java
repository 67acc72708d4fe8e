/*
 * Renders help topics as rows with a leading icon chosen by position and a trailing chevron.
 * Position 0 is styled as a header with gray text, a visible divider, a transparent background and
 * neither icon nor chevron; positions 1 to 8 each map to a fixed icon, and any later position gets
 * only the chevron.
 */
package cl.recorrido.booking.help.topics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;

public class HelpTopicAdapter extends ArrayAdapter<String> {

    private Context context;

    public HelpTopicAdapter(Context context, int topicLayoutId, String[] topics) {
      super(context, topicLayoutId, topics);
      this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        View view = inflater.inflate(R.layout.help_topic_item, null);

        TextView topicLabel = view.findViewById(R.id.topic_lbl);
        // -1 marks no icon; it stays -1 for position 0 and for any position past 8.
        int iconResId = -1;
        RecorridoApp app = RecorridoApp.getInstance();
        Drawable chevron = app.getResources().getDrawable(R.drawable.chevron_right);
        String s = getItem(position);

        topicLabel.setText(s);
        switch (position) {
            case(0) :
                iconResId = -1;
                view.setOnClickListener(null);
                topicLabel.setTextColor(context.getResources().getColor(R.color.select_seats_descr_dark_gray));
                (view.findViewById(R.id.help_header_divider)).setVisibility(View.VISIBLE);
                view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                chevron = null;
                break;
            case(1) :
                iconResId = R.drawable.ic_help_cancel_ticket;
                break;
            case(2) :
                iconResId = R.drawable.ic_help_change_date;
                break;
            case(3) :
                iconResId = R.drawable.ic_help_resend_tickets;
                break;
            case(4) :
                iconResId = R.drawable.ic_help_terminals;
                break;
            case(5) :
                iconResId = R.drawable.ic_help_bus_stops;
                break;
            case(6) :
                iconResId = R.drawable.ic_help_other;
                break;
            case(7) :
                iconResId = R.drawable.ic_help_faq;
                break;
            case(8) :
                iconResId = R.drawable.ic_help_claims;
                break;
            default:
                break;
        }
        Drawable icon = null;
        // Drawables are looked up through the app's resources, and a missing one leaves the row
        // without an icon instead of failing.
        if (iconResId > -1) {
            try {
                icon = app.getResources().getDrawable(iconResId);
            } catch (Resources.NotFoundException e) {
               //ignore;
            }
        }
        // Icon goes on the left and chevron on the right, each sized to its intrinsic bounds; a
        // null leaves that side empty.
        topicLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, chevron, null);

        return view;
    }
}
