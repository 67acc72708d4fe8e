/*
 * Holds one booked-ticket row, looking up its route, operator, date, passenger name, action icon
 * and label, seat class icon and name, and price views once so binding code can set them directly.
 */
package cl.recorrido.booking.help.topics;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;

public class TicketViewHolder extends RecyclerView.ViewHolder {

    public TextView direction;

    public TextView operator;

    public TextView date;
    
    public TextView passengerDisplayName;

    public ImageView actionImg;

    public TextView actionTxt;

    public ImageView seatClass;

    public TextView seatClassName;

    public TextView price;

    /**
     * findViewById returns null for any id absent from the row layout, so the matching public
     * field stays null.
     */
    public TicketViewHolder(View view) {
        super(view);
        this.direction = view.findViewById(R.id.direction);
        this.operator = view.findViewById(R.id.operator_name);
        this.date = view.findViewById(R.id.date);
        this.passengerDisplayName = view.findViewById(R.id.passenger_display_name);
        this.actionImg = view.findViewById(R.id.action_img);
        this.actionTxt = view.findViewById(R.id.action_txt);
        this.seatClass = view.findViewById(R.id.seat_class);
        this.seatClassName = view.findViewById(R.id.seat_class_name);
        this.price = view.findViewById(R.id.price);
    }
}
