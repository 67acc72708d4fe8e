/*
 * Hosts a two-tab pager, points first and coupons second, and pushes one UserCoupons result into
 * both tabs.
 */
package cl.recorrido.booking.userpoints;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.common.CustomPagerFragment;
import cl.recorrido.booking.common.CustomViewPagerAdapter;
import cl.recorrido.booking.models.UserCoupons;

public class PointsPagerFragment extends CustomPagerFragment {

    /**
     * Tab labels, loaded from a string array by PointsPagerFragment_.init_.
     */
    String[] tabTitles;

    private PointsFragment pointsFrag;
    private CouponsFragment cuponesFrag;

    @Override
    public CustomViewPagerAdapter initAdapter() {
        // The wired subclasses are created so each tab gets its lifecycle hooks; the order of
        // fragments must match tabTitles.
        pointsFrag = new PointsFragment_();
        cuponesFrag = new CouponsFragment_();

        BaseFragment[] fragments = new BaseFragment[]{
                pointsFrag,
                cuponesFrag
        };

        return new CustomViewPagerAdapter(getActivity().getSupportFragmentManager(),
                tabTitles, fragments);
    }


    public void setUserCoupons(UserCoupons coupon) {
        // Results arriving while the fragment is not added are dropped. initAdapter must have run
        // first, or the calls below fail on null tabs.
        if (!isAdded()) {
            return;
        }

        pointsFrag.setPoints(coupon.getPoints());
        cuponesFrag.setCoupons(coupon.getCoupons());
    }
}
