/*
 * Holds two drawables, a logo and a background, as plain mutable state; hasData is true only when
 * both are set, and clearAll drops both.
 */
package cl.recorrido.booking.landing;

import android.graphics.drawable.Drawable;

public class LandingHelper {

    private Drawable logo, bg;


    public Drawable getLogo() {
        return logo;
    }

    public void setLogo(Drawable logo) {
        this.logo = logo;
    }

    public Drawable getBg() {
        return bg;
    }

    public void setBg(Drawable bg) {
        this.bg = bg;
    }

    public void clearAll(){
        logo = bg = null;
    }

    public boolean hasData(){
        return logo != null && bg != null;
    }
}
