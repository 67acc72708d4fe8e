/*
 * Builds one list row per operator review: getView reuses or inflates the row layout and fills it
 * from the OperatorRating at that position. It shows the stars through Utils.fillStarsRow, the
 * date reformatted to day/month/year, and the opinion text.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.OperatorRating;
import cl.recorrido.booking.util.Utils;

import java.text.ParseException;
import java.util.List;

/**
 * One row per review of an operator: the passenger's stars, the date and the opinion.
 */
public class OperatorRatingsAdapter extends ArrayAdapter<OperatorRating> {

    /**
     * The five star views of a row, in order, handed together with the review's rating to
     * Utils.fillStarsRow.
     */
    private static final int[] STARS = {R.id.rating_1, R.id.rating_2, R.id.rating_3, R.id.rating_4, R.id.rating_5};

    /**
     * Layout id given to the constructor, inflated whenever the list passes no recycled row.
     */
    private int resource;

    public OperatorRatingsAdapter(Context context, int resource, List<OperatorRating> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is refilled as is; only without one is a new row inflated, not attached
        // to the parent, since the list attaches it itself.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        OperatorRating rating = getItem(position);
        if (rating != null) {
            Utils.fillStarsRow(v, STARS, rating.getUserRating());
            TextView date = (TextView) v.findViewById(R.id.date);
            try {
                // The stored date string is parsed by Utils.parseLongDate, then written as
                // dd/MM/yyyy.
                date.setText(Utils.formatDate(Utils.parseLongDate(rating.getDate()), "dd/MM/yyyy"));
            } catch (ParseException e) {
                Log.e(getClass().getName(), "Can't format review date", e);
                // Blanking the date matters because a recycled row would otherwise keep the date
                // of an earlier review.
                date.setText("");
            }
            ((TextView) v.findViewById(R.id.comment)).setText(rating.getOpinion());
        }
        return v;
    }
}
