/*
 * Holds the reply of the ticket cancel call, a success value and a coupon, and names the request
 * fields that carry the cancel reason, refund method and bank account details.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.DataModel;

/**
 * The path takes two placeholders, and the call needs a session and an access token.
 */
@APICall(value = "bookings/%s/tickets/%s/cancel.json", sessionRequired = true, accessTokenRequired = true)
public class CancelTicket extends BaseDataModel implements DataModel {

    public static String WHAT_REASON = "what_reason";
    /**
     * The only numeric constant here; the others are form field names.
     */
    public static int DEFAULT_REASON = 4;
    public static String REFUND_METHOD = "refund_method";
    public static String REASON_OF_CANCELLATION = "reason_of_cancellation";
    public static String FULL_NAME = "fullname";
    public static String BANK_NAME = "bank_name";
    public static String BANK_ACCOUNT_TYPE = "bank_account";
    public static String BANK_ACCOUNT_NUMBER = "bank_account_number";
    public static String BANK_ACCOUNT_RUT = "bank_account_rut";
    private String success;
    private Coupon coupon;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }
}
