/*
 * RecyclerView that, once given a ParentScrollView, stops that scroll view from intercepting
 * touches from finger down until finger up or cancel. As a result, drags inside the list scroll
 * the list rather than the enclosing page. Both the intercept and the touch handlers toggle the
 * flag, since a gesture may reach either one. With no parent set, the view behaves as a plain
 * RecyclerView.
 */
package cl.recorrido.booking.help.topics.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class ChildRecyclerView extends RecyclerView {

    /**
     * Null until setParentListView is called; every toggle below is skipped while it is null.
     */
    private ParentScrollView mParentListView;

    public ChildRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChildRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildRecyclerView(final Context context) {
        super(context);
    }

    public void setParentListView(ParentScrollView p) {
        mParentListView = p;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mParentListView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mParentListView.setTouchInterceptEnabled(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mParentListView.setTouchInterceptEnabled(true);
            }
        }
        // The event is still passed to RecyclerView, so the list's own scrolling and clicks work
        // as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mParentListView != null && ev.getAction() == MotionEvent.ACTION_DOWN)
            mParentListView.setTouchInterceptEnabled(false);
        else if (mParentListView != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL))
            mParentListView.setTouchInterceptEnabled(true);
        return super.onInterceptTouchEvent(ev);
    }
}
