package cl.recorrido.booking.search.stuff.expandableList;

import android.content.Context;

/**
 * A divider between the rows of a result or city list, drawn with the theme's list divider.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
