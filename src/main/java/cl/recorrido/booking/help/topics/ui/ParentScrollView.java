/*
 * ScrollView whose touch interception can be switched off, so a nested scrolling child can keep a
 * gesture for itself. The flag starts enabled; ChildRecyclerView clears it on finger down and sets
 * it again on finger up or cancel.
 */
package cl.recorrido.booking.help.topics.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ParentScrollView extends ScrollView {

    private boolean mEnableTouchIntercept = true;

    public ParentScrollView(Context context) {
        super(context);
    }

    public ParentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchInterceptEnabled(boolean enable) {
        mEnableTouchIntercept = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mEnableTouchIntercept) {
            return super.onInterceptTouchEvent(event);
        }
        // Returning false lets the event continue to the child instead of the scroll view taking
        // it over as its own scroll.
        return false;
    }
}
