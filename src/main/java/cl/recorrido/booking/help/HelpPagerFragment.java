/*
 * Sets up a help screen as a tabbed pager whose adapter, requested by the base pager class,
 * carries an FAQ page and a contact page.
 */
package cl.recorrido.booking.help;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.common.CustomPagerFragment;
import cl.recorrido.booking.common.CustomViewPagerAdapter;

public class HelpPagerFragment extends CustomPagerFragment {
	

    String title;
    
    String[] tabTitles;

    @Override
    public CustomViewPagerAdapter initAdapter() {
        initToolbar(title);
        // Page order must match tabTitles by index: FAQ first, then contact.
        BaseFragment[] fragments = new BaseFragment[] {new FaqFragment_(), new ContactFragment_()};
        return new CustomViewPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles, fragments);
    }

    @Override
    public String getFragmentBackstack() {
        return BACKSTACK_NULL;
    }

    @Override
    public String getBackstackPoint() {
        return BACKSTACK_NULL;
    }
}
