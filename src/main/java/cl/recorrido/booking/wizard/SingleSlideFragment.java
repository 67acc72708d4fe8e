/*
 * Fills one wizard slide with a header, title, body text and image, each looked up at run time by
 * name from the slide number. The caller sets the number with setSlideNumber, and init() then
 * reads it to build resource names such as "wizard_slide2_title". The number has to be set before
 * init() runs, because init() reads it only at that moment.
 */
package cl.recorrido.booking.wizard;

import android.widget.ImageView;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;

public class SingleSlideFragment extends BaseFragment {

    /**
     * Each pattern takes the slide number through String.format, so slide 3 resolves the string
     * resource named "wizard_slide3_header".
     */
    private final String SLIDE_HEADER_PATTERN = "wizard_slide%d_header";
    private final String SLIDE_TITLE_PATTERN  = "wizard_slide%d_title";
    private final String SLIDE_TEXT_PATTERN   = "wizard_slide%d_text";

    /**
     * Stays 0 unless setSlideNumber is called, so a slide that is never numbered looks up the
     * "wizard_slide0_*" resources.
     */
    private int sliderNumber = 0;


    TextView slideHeader;

    ImageView slideImage;

    TextView slideTitle;

    TextView slideText;


    public void init() {
        slideHeader.setText(resolveStringResource(SLIDE_HEADER_PATTERN));
        slideTitle.setText(resolveStringResource(SLIDE_TITLE_PATTERN));
        slideText.setText(resolveStringResource(SLIDE_TEXT_PATTERN));

        // The image uses plain concatenation rather than a pattern, so slide 2 loads the drawable
        // named "wizard_slide2".
        slideImage.setImageResource(getResources().getIdentifier("wizard_slide" + sliderNumber,
                                                                 "drawable",
                                                                 getContext().getPackageName()));
    }


    public void setSlideNumber(int num) {
        this.sliderNumber = num;
    }


    private String resolveStringResource(String pattern) {
        String stringOfChoise = String.format(pattern, sliderNumber);
        // getIdentifier returns 0 when no resource has that name, and getString(0) then throws
        // Resources.NotFoundException.
        int fileResource = getResources().getIdentifier(stringOfChoise, "string", getContext().getPackageName());

        return getString(fileResource);
    }

    /**
     * Returns false for every slide, whatever the slide number is.
     */
    public boolean isFirstSlide() {
        return false;
    }

    @Override
    public void onBackstackChanged() {
        // nothing to do
    }
}
