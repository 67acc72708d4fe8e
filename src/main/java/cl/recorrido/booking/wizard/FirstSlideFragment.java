/*
 * First wizard slide; once layout gives real sizes, it rescales its background image to the
 * slider's width and the content's height, then crops it to the slider's height. isFirstSlide
 * reports true. init registers a global-layout listener that does the resizing once and then
 * removes itself.
 */
package cl.recorrido.booking.wizard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cl.recorrido.booking.R;

public class FirstSlideFragment extends SingleSlideFragment {

    RelativeLayout root;

    ImageView splashBg;

    /**
     * Null when no listener is pending, which stops init from registering a second one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;


    @Override
    public boolean isFirstSlide() {
        return true;
    }

    @Override
    public void init() {
        if (onGlobalLayoutListener == null) {
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View content = getActivity().findViewById(R.id.wizard_slider);
                    View text = getActivity().findViewById(R.id.content);
                    // If either view is not found yet, nothing happens and the listener stays
                    // registered for the next layout pass.
                    if (content != null && text!=null) {
                        int w = content.getWidth();
                        int h = content.getHeight();
                        int h2 = text.getHeight();
                        // scale the background to the content height, then crop it to the slider size
                        Bitmap originalBitmap = ((BitmapDrawable)splashBg.getDrawable()).getBitmap();
                        // Example: with a 1080×1600 slider and 2000-high content, the image is
                        // scaled to 1080×2000 and its top 1080×1600 is kept. The crop needs h not
                        // above h2, or createBitmap throws IllegalArgumentException.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, w, h2, false);
                        Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, w, h);
                        splashBg.setImageBitmap(croppedBitmap);
                        // Removing the listener and clearing the field makes the resize one-shot,
                        // and a later init call can register a new listener.
                        splashBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        onGlobalLayoutListener = null;
                    }
                }
            };
            root.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
}
