/*
 * Callback for receiving a background-loaded drawable together with its image resource.
 */
package cl.recorrido.booking.cache;

import android.graphics.drawable.Drawable;

import cl.recorrido.booking.models.ImageResource;

public interface ReceivesCachedImage
{

    public void receiveImage(Drawable drawable, ImageResource imageResource);
}
