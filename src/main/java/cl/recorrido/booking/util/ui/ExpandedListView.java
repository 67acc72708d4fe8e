/*
 * ListView that resizes its height to fit all rows whenever the item count differs from the count
 * at the last draw.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView {

    private int old_count = 0;
    private ViewGroup.LayoutParams params;

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.getCount() != old_count) {
            old_count = this.getCount();
            params = this.getLayoutParams();
            // Example: 3 rows of 100 px with 2 px dividers give 300 + 6 - 2 = 304, and 0 items
            // give 0. Each row is assumed to be as tall as the first child.
            params.height = (this.getCount() * (old_count>0 ? this.getChildAt(0).getHeight() : 0)) + (this.getCount() * (old_count>0 ? this.getDividerHeight() : 0)) - (old_count>0 ? this.getDividerHeight() : 0);
            this.setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
