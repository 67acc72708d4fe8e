/*
 * Declares a banner-kind getter and a boolean banner-counter query.
 */
package cl.recorrido.booking.common;

public interface HasFeedbackBanner {
    int getBannerKind();
    boolean haveChangeBannerCounter();
}
