/*
 * Intro slider of the wizard. It shows a ViewPager of four slide fragments with one indicator dot
 * each and advances by itself every three seconds while the fragment is resumed. Each page change
 * moves the active dot. A touch on the pager, or reaching the last slide, stops auto-advance for
 * the rest of this instance. The continue button replaces this fragment with the sign-in fragment.
 */
package cl.recorrido.booking.wizard;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;

@EFragment(R.layout.wizard_slider_fr)
public class WizardSliderFragment extends BaseFragment {

    /**
     * Must match the four dot views and the adapter count. runSlider and getCount both depend on
     * it.
     */
    private static final int SLIDES_NUM = 4;
    /**
     * Delay in milliseconds, used both for the first post in onResume and between slides.
     */
    private static final int DELAY_BETWEEN_SLIDES = 3000;

    @ViewById(R.id.slider_dot_1)
    ImageView sliderDot1;

    @ViewById(R.id.slider_dot_2)
    ImageView sliderDot2;

    @ViewById(R.id.slider_dot_3)
    ImageView sliderDot3;

    @ViewById(R.id.slider_dot_4)
    ImageView sliderDot4;

    int slideDotResId = R.drawable.slider_dot;

    int slideDotActiveResId = R.drawable.slider_dot_active;

    @ViewById(R.id.continue_btn)
    Button continueBtn;

    @ViewById(R.id.wizard_slider)
    ViewPager wizardSlider;

    private PagerAdapter slidersAdapter;
    /**
     * Index of the lit dot. Only onPageSelected updates it, and runSlider reads it to choose the
     * next page.
     */
    private int currentSlide = 0;
    /**
     * Once true it stays true, so onResume will not restart auto-advance.
     */
    private boolean stopSlider = false;
    private Handler handler;

    private ImageView[] slidesDots;

    @AfterViews
    public void init() {

        // The Handler is created here, so it posts runSlider on the thread running init.
        handler = new Handler();

        SingleSlideFragment[] fragments = new SingleSlideFragment[SLIDES_NUM];
        // Slide 0 uses its own fragment class; slides 1 to 3 share one class and receive their
        // number.
        fragments[0] = new FirstSlideFragment_();

        for (int slideFragment = 1; slideFragment < SLIDES_NUM; slideFragment++) {
            SingleSlideFragment nextFragment = new SingleSlideFragment_();
            nextFragment.setSlideNumber(slideFragment);
            fragments[slideFragment] = nextFragment;
        }

        slidesDots = new ImageView[]{sliderDot1, sliderDot2, sliderDot3, sliderDot4};

        slidersAdapter = new WizardSlidePagerAdapter(getChildFragmentManager(), fragments);

        wizardSlider.setAdapter(slidersAdapter);
        wizardSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The old dot is dimmed before currentSlide changes. Moving from page 1 to page 2
                // resets dot index 1 and then lights dot index 2.
                slidesDots[currentSlide].setImageResource(slideDotResId);
                currentSlide = position;
                slidesDots[currentSlide].setImageResource(slideDotActiveResId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        wizardSlider.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch cancels the pending advance. Returning false still lets the pager
                // handle the swipe.
                stopSlider = true;
                handler.removeCallbacks(runSlider);
                return false;
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replaceFragment(new SignInFragment_());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops advancing while the fragment is not visible. onResume reposts with a full delay
        // unless the slider was stopped.
        handler.removeCallbacks(runSlider);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!stopSlider) {
            handler.postDelayed(runSlider, DELAY_BETWEEN_SLIDES);
        }
    }

    Runnable runSlider = new Runnable() {

        @Override
        public void run() {
            // setCurrentItem fires onPageSelected, which advances currentSlide. For example,
            // currentSlide 2 gives nextSlide 3, below 4, so page 3 shows and the task reposts. At
            // currentSlide 3, nextSlide 4 equals SLIDES_NUM and the task stops.
            int nextSlide = currentSlide + 1;
            stopSlider = (nextSlide == SLIDES_NUM);
            if (!stopSlider) {
                wizardSlider.setCurrentItem(nextSlide, true);
                handler.postDelayed(this, DELAY_BETWEEN_SLIDES);
            } else {
                handler.removeCallbacks(runSlider);
            }
        }
    };

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public void onBackstackChanged() {

    }

    private class WizardSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * getItem returns these prebuilt instances instead of creating a new fragment for each
         * position.
         */
        SingleSlideFragment[] fragments;

        public WizardSlidePagerAdapter(FragmentManager fm, SingleSlideFragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return SLIDES_NUM;
        }
    }
}
