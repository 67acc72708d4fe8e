/*
 * Reply of the booking coupon payment call, reusing the PayPal response model and adding the
 * payback coupon; FORM_PARAM_AMOUNT names the amount field of that request.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.PayPalResponse;

@APICall(value = "bookings/%s/coupon_payment.json", sessionRequired = true, accessTokenRequired = true)
public class CouponPayment extends PayPalResponse {

    public static final String FORM_PARAM_AMOUNT = "amount";
    private Coupon paybackCoupon;

    public Coupon getPaybackCoupon() {
        return paybackCoupon;
    }

    public void setPaybackCoupon(Coupon paybackCoupon) {
        this.paybackCoupon = paybackCoupon;
    }

}
