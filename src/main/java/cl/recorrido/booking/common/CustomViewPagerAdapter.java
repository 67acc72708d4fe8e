/*
 * Serves pager pages from two parallel arrays: fragments by position and titles by position. The
 * page count comes from titles alone, so fragments must have at least as many entries.
 */
package cl.recorrido.booking.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cl.recorrido.booking.BaseFragment;

public class CustomViewPagerAdapter extends FragmentStatePagerAdapter {


    BaseFragment[] fragments;
    String[] titles;

    public CustomViewPagerAdapter(FragmentManager fm, String[] titles, BaseFragment[] fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }


    @Override
    public Fragment getItem(int position) {

        // Returns the same preset instance for a position each time it is asked.
        return fragments[position];


    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
