/*
 * Gives only the last adapter item a bottom offset, which leaves blank space below the end of a
 * RecyclerView list.
 */
package cl.recorrido.booking.util.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceLastItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;

    public VerticalSpaceLastItemDecoration(int mVerticalSpaceHeight) {
        this.mVerticalSpaceHeight = mVerticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Compares adapter positions, so the offset follows the data's last item and not the last
        // visible child.
        if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1){
            outRect.bottom =  mVerticalSpaceHeight;
        }
    }
}
