/*
 * Base fragment for traveler screens. It holds the Traveler being shown, the injected beans and
 * the TravelerView. loadTraveler copies the traveler into the view. getTraveler copies the view's
 * current input back into the traveler, creating one if none was set.
 */
package cl.recorrido.booking.profile;

import android.widget.ScrollView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.TravelerView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ViewById;

public class TravelerBaseFragment extends BaseFragment {

    @ViewById(R.id.scroll_container)
    ScrollView scroll_container;

    @ViewById(R.id.traveler_view)
    TravelerView traveler_view;

    @Bean
    public UserInfo userInfo;
    @Bean
    public DatabaseHelper dbHelper;
    @Bean
    public Infos infos;

    protected TravelersFragment travelersFragment;
    protected Traveler traveler;

    /**
     * Does nothing while traveler is null; the view's tag carries the traveler's dbId.
     */
    public void loadTraveler() {
        if (traveler != null) {
            Utils.fillViewFromObj(traveler, traveler_view);
            traveler_view.setTag(traveler.getDbId());
        }
    }

    /**
     * Each call overwrites the traveler's fields with the current, possibly unsaved, input from
     * the view.
     */
    public Traveler getTraveler() {
        if (traveler == null) {
            traveler = new Traveler();
        }
        Utils.fillObjectFromView(traveler_view, traveler);
        return traveler;
    }

    public void setTraveler(Traveler traveler) {
        this.traveler = traveler;
    }

    public void setTravelersFragment(TravelersFragment travelersFragment) {
        this.travelersFragment = travelersFragment;
    }

    public void scrollToTop() {
        scroll_container.scrollTo(0, 0);
    }

    /**
     * The keyboard is closed before the base navigation runs.
     */
    @Override protected void goBack() {
        closeKeyboard();
        super.goBack();
    }

}
