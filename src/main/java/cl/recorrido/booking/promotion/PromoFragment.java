/*
 * Loads the promotion list from the API, warms the image cache for each promo, and only then fills
 * the list view and hides the progress layout. A counter of pending jobs ties this together.
 * getPromos adds one for the request and one per promo, and each finished job calls
 * onPromosResult, which subtracts one and builds the adapter on reaching zero.
 */
package cl.recorrido.booking.promotion;

import android.widget.ListView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.models.promotion.PromotionInfo;
import cl.recorrido.booking.models.promotion.PromotionInfos;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

/**
 * Represents a fragment which shows promotion information which is received from server.
 * Currently used in app for showing promos.
 */
@FirebaseAnalyticsEvent(R.string.fa_event_promotions)
public class PromoFragment extends BaseFragment {

    PromoHelper promoHelper;

    public CachedDataProvider cachedDataProvider;

    ListView lvPromo;

    private PromoAdapter promoAdapter;

    private PromotionInfos promoInfos;

    /**
     * Pending-job count; it is only read and changed while holding this fragment's monitor,
     * through the synchronized blocks and the synchronized onPromosResult.
     */
    private int simpleThreadCounter = 0;

    protected void init() {
        if (Utils.isOnline()) {
            getBaseActivity().showProgressLayout();
            getPromos();
        } else {
            showDialog(R.string.no_internet_connection, R.string.action_continue);
        }
    }

    public void getPromos() {
        // The request's own count keeps the total above zero while images finish. With 3 promos it
        // peaks at 4, and it reaches zero only after all 4 decrements, whatever order they arrive
        // in.
        synchronized (this) { simpleThreadCounter++; }
        promoInfos = apiService.doGet(PromotionInfos.class);
        if (!promoInfos.hasError()) {
            for (PromotionInfo promoInfo : promoInfos.getPromotionInfos()) {
                synchronized (this) { simpleThreadCounter++; }
                loadPromotionImage(promoInfo);
            }
        } else {
            String err = promoInfos.getStatus().getError();
            if (Strings.notEmpty(err)) {
                showError(err);
            }
        }
        // Called on both paths, so the request's count is released even when the API reports an
        // error.
        onPromosResult();
    }

    /**
     * Downloads and saves the promotion image to the cache.
     * Currently used for showing promos in {@link PromoAdapter}.
     * @param promoInfo promotion whose image is loaded
     */
    protected void loadPromotionImage(PromotionInfo promoInfo) {
        cachedDataProvider.getImage(promoInfo.getImages());
        onPromosResult();
    }

    protected synchronized void onPromosResult() {
        simpleThreadCounter--;
        if (simpleThreadCounter == 0) {
            promoAdapter = new PromoAdapter(getActivity(), promoInfos.getPromotionInfos());
            // lvPromo is null when the view was destroyed before the results arrived; the adapter
            // is then kept but not shown.
            if (lvPromo != null) {
                lvPromo.setAdapter(promoAdapter);
            }
            // Touches the host activity and saves the promo date only while attached, so results
            // arriving after the user has left do not record the server update date locally.
            if (isAdded()) {
                getBaseActivity().hideProgressLayout();
                promoHelper.saveDateLocally();
            }
        }
    }

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public boolean isDrawerUsed() {
        return true;
    }
}
