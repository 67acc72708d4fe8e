/*
 * Builds the two-page profile pager, placing a profile page and a travelers page under tabTitles,
 * each page holding a reference to the other.
 */
package cl.recorrido.booking.profile;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.common.CustomPagerFragment;
import cl.recorrido.booking.common.CustomViewPagerAdapter;

public class ProfilePagerFragment extends CustomPagerFragment {

    /**
     * Titles pair with pages by position, profile first and travelers second, so the array must
     * keep that order.
     */
    String[] tabTitles;

    @Override
    public CustomViewPagerAdapter initAdapter() {
        ProfileFragment_ profile = new ProfileFragment_();
        TravelersFragment_ travelers = new TravelersFragment_();
        BaseFragment[] fragments = {profile, travelers};

        profile.setTravelersFragment(travelers);
        travelers.setProfileFragment(profile);

        return new CustomViewPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles, fragments);
    }

}
