package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import java.util.List;

/**
 * The signed-in user's coupons and points. Both stay null when the response leaves them out.
 */
@APICall(value = "users/coupons.json", sessionRequired = true, accessTokenRequired = true)
public class UserCoupons extends BaseDataModel implements DataModel {

    private List<Coupon> coupons;

    private Points points;

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public Points getPoints() {
        return points;
    }

    public void setPoints(Points points) {
        this.points = points;
    }
}
