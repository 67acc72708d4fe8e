/*
 * Shows a tabbed pager whose tab strip and pages are wired up by init, with the adapter taken from
 * initAdapter. Each time a page is selected, the page's fragment is checked for
 * HasGestureHintOverlay. If it has one, showGestureHint fills and shows an overlay that lives in
 * the hosting activity's layout. The onPageChangeListener hook runs after that check. init
 * dereferences pager, tabs and the adapter, so pager and tabs must be assigned before it is
 * called.
 */
package cl.recorrido.booking.common;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;

public class CustomPagerFragment extends BaseFragment {

    public ViewPager pager;
    public SlidingTabLayout tabs;
    protected CustomViewPagerAdapter adapter;

    /**
     * Called from CustomPagerFragment_.onViewChanged right after pager and tabs are looked up in
     * the inflated view, so both fields are non-null here.
     */
    public void init() {
        adapter = initAdapter();
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Checking the page fragment's runtime class against the interface works like
                // instanceof, so only pages that implement HasGestureHintOverlay can show a hint.
                Class<?> interfaceClass = HasGestureHintOverlay.class;
                Fragment fr = adapter.getItem(position);
                if (interfaceClass.isAssignableFrom(fr.getClass())) {
                    showGestureHint((HasGestureHintOverlay) fr);
                }

                // Runs on every selection, whether or not a hint was shown, and always after any
                // hint.
                onPageChangeListener();

            }
        });

        // The colorizer ignores position, so every tab's indicator uses the same color.
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.primaryDark);
            }
        });

        tabs.setCustomTabView(R.layout.tab_view, R.id.tabText);
        // setViewPager builds the tab strip from the pager's adapter, so the custom tab layout and
        // colorizer are set before it.
        tabs.setViewPager(pager);

    }

    protected void onPageChangeListener() {
    }

    /**
     * The fragment decides whether to show a hint; the overlay and its text view and button are
     * looked up in the activity, not in this fragment's view.
     */
    public void showGestureHint(HasGestureHintOverlay fragment) {
        if (fragment.isOvelayRequired()) {

            final RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.gesture_hint_overlay);

            TextView tv = (TextView) rl.findViewById(R.id.gesture_hint_text);
            tv.setText(fragment.getHintText());
            rl.setVisibility(View.VISIBLE);


            ImageButton b = (ImageButton) rl.findViewById(R.id.close_info_overlay);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rl.setVisibility(View.GONE);
                }
            });

            // Any touch on the overlay hides it; returning false leaves the touch unconsumed.
            rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    rl.setVisibility(View.GONE);
                    return false;
                }
            });

            // Called once the overlay is shown, so the fragment is told its hint has been
            // displayed.
            fragment.deactivateOvelay();

        }
    }

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public boolean isDrawerUsed() {
        return true;
    }

    /**
     * The default supplies no adapter; init passes whatever this returns to the pager.
     */
    public CustomViewPagerAdapter initAdapter() {
        return null;
    }


}
