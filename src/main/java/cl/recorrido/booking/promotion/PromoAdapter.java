/*
 * Feeds a list of promotions to a list view, one promo_card_item card per entry, showing its
 * image, header and body. Images are read through RecorridoApp's cached data provider using the
 * promotion's images value.
 */
package cl.recorrido.booking.promotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.promotion.PromotionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a {@link BaseAdapter} for {@link RecorridoApp}.
 * Currently used in {@link PromoFragment} for showing promos from server.
 */
public class PromoAdapter extends BaseAdapter {

    private List<PromotionInfo> promotionList = new ArrayList<>();
    private Activity act;

    public PromoAdapter(Context context, List<PromotionInfo> promotionList) {
        this.promotionList = promotionList;
        // The context must be an Activity, since its layout inflater is used; any other context
        // throws ClassCastException here.
        act = (Activity)context;
    }

    @Override
    public int getCount() {
        return promotionList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed, not the PromotionInfo; to get the model, index the list
        // given to the constructor.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled card is reused as is, and every field is reset below, so no earlier promo's
        // content shows through.
        if (v == null) {
            LayoutInflater inflater = act.getLayoutInflater();
            v = inflater.inflate(R.layout.promo_card_item, null);
        }
        PromotionInfo promo = promotionList.get(i);
        ImageView promoImage = (ImageView) v.findViewById(R.id.promo_image);
        RecorridoApp app = RecorridoApp.getInstance();
        Drawable promoImageDrawable = app.getCachedDataProvider().getImage(promo.getImages());
        promoImage.setImageDrawable(promoImageDrawable);
        TextView promoHeader = (TextView) v.findViewById(R.id.promo_header);
        promoHeader.setText(promo.getHeaderEn());
        TextView promoBody = (TextView) v.findViewById(R.id.promo_body);
        promoBody.setText(promo.getBodyEn());
        return v;
    }
}
