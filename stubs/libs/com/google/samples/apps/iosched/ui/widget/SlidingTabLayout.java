// Stand-in for the SlidingTabLayout sample widget (sample code, no package served): a tab strip for
// a ViewPager, one tab per page from setCustomTabView, titled by the adapter's page titles;
// clicking a tab selects its page and the indicator follows the pager.
package com.google.samples.apps.iosched.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip strip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private TabColorizer colorizer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        strip.invalidate();
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager pager) {
        strip.removeAllViews();
        viewPager = pager;
        if (pager == null) return;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                strip.moveTo(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                strip.moveTo(position, 0f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Needs setCustomTabView first, since there is no fallback tab here, whereas the
            // sample widget builds a plain TextView tab when no layout was set.
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
            ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            strip.addView(tab);
        }
        strip.moveTo(pager.getCurrentItem(), 0f);
    }

    /** The row of tabs, drawing the indicator under the selected one. */
    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int thickness;
        private int position;
        private float positionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void moveTo(int position, float positionOffset) {
            this.position = position;
            this.positionOffset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            View tab = getChildAt(position);
            if (tab != null) {
                int next = position + 1 < getChildCount() ? getChildAt(position + 1).getLeft() : tab.getLeft();
                // The tab's left edge goes to the start of the scroll view, moved toward the next
                // tab by the page offset; the sample widget also subtracts a title offset for any
                // tab past the first.
                SlidingTabLayout.this.scrollTo((int) (tab.getLeft() + positionOffset * (next - tab.getLeft())), 0);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) return;
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && positionOffset > 0f) {
                left += positionOffset * (next.getLeft() - left);
                right += positionOffset * (next.getRight() - right);
            }
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : 0xff33b5e5);
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
