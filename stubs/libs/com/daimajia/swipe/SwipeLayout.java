// Stand-in for AndroidSwipeLayout's SwipeLayout (not served): a FrameLayout whose last child (the
// surface) can be swiped left to show the first child (the bottom view) at the right edge.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lays its first child at the right edge as the bottom view and lets a horizontal drag slide the
 * last child left over it, up to the bottom view's width, snapping open or shut on release past
 * half that width; constructor attributes go only to FrameLayout, so unlike the library, which
 * reads its drag edge and show mode from XML attributes, this stub always starts in PullOut and
 * swipes only from the right edge.
 */
public class SwipeLayout extends FrameLayout {

    /** PullOut: the bottom view slides in with the surface; LayDown: it lies still under it. */
    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean rightSwipeEnabled = true;
    private float offset;
    private float downX, downY, downOffset;
    private boolean dragging;
    private ValueAnimator animator;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int bottomWidth() {
        View bottom = getBottomView();
        return bottom != null ? bottom.getWidth() : 0;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        apply(offset);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
        if (!enabled) {
            close(false);
        }
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View b = getBottomView();
        if (b != null) {
            int r = getWidth() - getPaddingRight();
            b.layout(r - b.getMeasuredWidth(), b.getTop(), r, b.getBottom());
        }
        apply(offset);
    }

    private void apply(float value) {
        offset = value;
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null) return;
        surface.setTranslationX(value);
        if (bottom != null) {
            bottom.setTranslationX(showMode == ShowMode.PullOut ? bottom.getWidth() + value : 0);
            bottom.setVisibility(value == 0 && showMode == ShowMode.LayDown ? INVISIBLE : VISIBLE);
        }
    }

    private void moveTo(float target, boolean smooth) {
        if (animator != null) animator.cancel();
        if (!smooth) {
            apply(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                apply((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return rightSwipeEnabled && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!rightSwipeEnabled) return super.onTouchEvent(ev);
        track(ev);
        return true;
    }

    /** Follows a horizontal drag; returns true once the touch is a swipe. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveTo(Math.max(-bottomWidth(), Math.min(0, downOffset + dx)), false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveTo(offset < -bottomWidth() / 2f ? -bottomWidth() : 0, true);
                    dragging = false;
                    return true;
                }
                break;
        }
        return dragging;
    }
}
