package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.cache.ReceivesCachedImage;
import cl.recorrido.booking.models.ImageResource;
import cl.recorrido.booking.util.Strings;

/**
 * An image view that shows a server image through the CachedDataProvider: a cached copy at once,
 * otherwise the image once it has been downloaded.
 */
public class CachedImageView extends AppCompatImageView implements ReceivesCachedImage {

    /**
     * The URL of the image last asked for; an image that arrives late for another one is dropped.
     */
    private String imageUrl;

    public CachedImageView(Context context) {
        super(context);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the image for the current screen density; nothing is shown while it downloads.
     */
    public void setImageResource(ImageResource imageResource) {
        if (imageResource == null || Strings.isEmpty(imageResource.getImageForCurrentDPI())) {
            imageUrl = null;
            setImageDrawable(null);
            return;
        }
        imageUrl = imageResource.getImageForCurrentDPI();
        Drawable drawable = RecorridoApp.getInstance().getCachedDataProvider().getImageOrCallback(imageResource, this);
        setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        imageUrl = null;
        super.setImageResource(resId);
    }

    @Override
    public void receiveImage(Drawable drawable, ImageResource imageResource) {
        if (imageUrl != null && imageUrl.equals(imageResource.getImageForCurrentDPI())) {
            setImageDrawable(drawable);
        }
    }
}
