/*
 * Adapts a list of BookedTypesAmountSeats into list rows, one row per seat class. Each row shows
 * an icon and a class label picked from the star count, the number of seats booked in that class,
 * and the sorted, formatted seat numbers.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.recorrido.booking.R;

import java.util.List;

public class BookeSeatsAdapter extends ArrayAdapter<BookedTypesAmountSeats> {

    public BookeSeatsAdapter(Context context, int textViewResourceId, List<BookedTypesAmountSeats> items) {
        super(context, textViewResourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list hands one back and inflates booking_seats_item
        // only on first use, so the views found below already exist in either case.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.booking_seats_item, null);
        }

        BookedTypesAmountSeats type = getItem(position);

        if (type != null) {
            ImageView seatIcon = (ImageView) v.findViewById(R.id.seat_icon);
            TextView seatClass = (TextView) v.findViewById(R.id.seat_class);

            // seatKlassStars must hold a decimal integer, since a null or non-numeric value makes
            // parseInt throw NumberFormatException.
            int starsQuantity = Integer.parseInt(type.getSeatKlassStars());

            // Maps the star count to an icon and label: 1 gives premium, 2 gives cama, 3 gives
            // semi. Any other value, such as 0 or 4, gives classic.
            switch (starsQuantity) {
                case 1:
                    // premium
                    seatIcon.setImageResource(R.drawable.icono_premium);
                    seatClass.setText(R.string.class_premium);
                    break;
                case 2:
                    // cama
                    seatIcon.setImageResource(R.drawable.icono_salon_cama);
                    seatClass.setText(R.string.class_cama);
                    break;
                // The semi class shares the classic icon and differs only in its label.
                case 3:
                    seatIcon.setImageResource(R.drawable.icono_clasico);
                    //semi
                    seatClass.setText(R.string.class_semi);
                    break;
                default:
                    // classic
                    seatIcon.setImageResource(R.drawable.icono_clasico);
                    seatClass.setText(R.string.class_classic);
            }

            TextView seatDesk = (TextView) v.findViewById(R.id.seat_desk);
            // The count is the size of the seat-number list, for example 3 when seats 4, 5 and 12
            // are booked.
            seatDesk.setText(String.valueOf(type.getNumbers().size()));

            TextView seatNumber = (TextView) v.findViewById(R.id.seat_number);
            // getNumbersString sorts the item's number list in place as it builds the text.
            seatNumber.setText(type.getNumbersString());
        }

        return v;
    }

}
