/*
 * Binds one bus operator to a top-level list row: its name, starting price, first and last
 * departure hours, rating stars, a buy icon and an expand arrow. The constructor looks up every
 * child view and resolves three colours once, so binding only reads fields. setItem forwards to
 * fillUI. fillUI switches between a bookable style and a greyed style and picks the arrow drawable
 * from both the expanded flag and bookability. Clicks anywhere on the row are routed to the
 * listener passed through setExpandOnClickListener.
 */
package cl.recorrido.booking.search.stuff.expandableList;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

public class BusOperatorViewHolder extends ViewHolderWithSetter<BusOperator> {
    private FrameLayout operatorLayout;
    private TextView operatorName, operatorPrice, firstDeparture, lastDeparture;
    private ImageView operatorAcordeon, operatorBookable, rating1, rating2, rating3, rating4, rating5;

    /**
     * Resolved once per holder in the constructor, so rebinding a recycled row does no colour
     * lookups.
     */
    private int operatorNameColor, primaryColor, nonBookableColor;
    private final String TAG = getClass().getName();

    public BusOperatorViewHolder(View topLevelView) {
        super(topLevelView);
        // The inflated root must be a FrameLayout, or this cast throws.
        operatorLayout = (FrameLayout) topLevelView;
        operatorName = (TextView) operatorLayout.findViewById(R.id.operator_name);
        operatorPrice = (TextView) operatorLayout.findViewById(R.id.operator_price);
        firstDeparture = (TextView) operatorLayout.findViewById(R.id.first_departure);
        lastDeparture = (TextView) operatorLayout.findViewById(R.id.last_departure);
        operatorAcordeon = (ImageView) operatorLayout.findViewById(R.id.operator_acordeon);
        operatorBookable = (ImageView) operatorLayout.findViewById(R.id.operator_bookable);
        rating1 = (ImageView) operatorLayout.findViewById(R.id.operator_rating_1);
        rating2 = (ImageView) operatorLayout.findViewById(R.id.operator_rating_2);
        rating3 = (ImageView) operatorLayout.findViewById(R.id.operator_rating_3);
        rating4 = (ImageView) operatorLayout.findViewById(R.id.operator_rating_4);
        rating5 = (ImageView) operatorLayout.findViewById(R.id.operator_rating_5);

        operatorNameColor = RecorridoApp.getInstance().getResources().getColor(R.color.black);
        primaryColor = RecorridoApp.getInstance().getResources().getColor(R.color.highlightedText);
        nonBookableColor = RecorridoApp.getInstance().getResources().getColor(R.color.fieldNamesText);
    }

    @Override
    public void setItem(BusOperator item, boolean isExpanded) {
        fillUI(item, isExpanded);
    }

    public void fillUI(BusOperator item, boolean isExpanded) {
        // A null item returns early and leaves the row showing whatever it was last bound to.
        if (item != null) {
            operatorName.setText(item.getOfficialName());
            // Only the null check on the lowest-prices value decides whether a price shows; the
            // text itself comes from getPriceFrom. Clearing the text otherwise keeps a recycled
            // row from showing a stale price.
            if (item.getLowestPrices() != null) {
                operatorPrice.setText(RecorridoApp.getInstance().getString(R.string.price_amount, Utils.formatPriceCLP(item.getPriceFrom())));
            } else {
                operatorPrice.setText("");
            }
            firstDeparture.setText(Utils.extractHoursFromDateStr(item.getEarliestDeparture()));
            lastDeparture.setText(Utils.extractHoursFromDateStr(item.getLatestDeparture()));

            // Starts from the bookable style; the block below swaps all four values together, so
            // name colour, price colour, font and icon never mix the two styles.
            int newBuyImage = R.drawable.buy;
            int newColor1 = operatorNameColor;
            int newColor2 = primaryColor;
            String newFont = FontsOverride.fonts[1];
            if (!item.isBookable()) {
                newBuyImage = R.drawable.buy_out;
                newColor1 = nonBookableColor;
                newColor2 = nonBookableColor;
                newFont = FontsOverride.customFonts[3];
            }
            operatorName.setTextColor(newColor1);
            operatorPrice.setTextColor(newColor2);
            operatorPrice.setTypeface(FontsOverride.get(RecorridoApp.getInstance().getBaseContext(), newFont));

            // Set bookable icon's image
            operatorBookable.setImageDrawable(RecorridoApp.getInstance().getResources().getDrawable(newBuyImage));

            // Set operator rating
            ImageView[] ratingImages = {rating1, rating2, rating3, rating4, rating5};
            // Passes all five star views in order, and the helper decides how many of them reflect
            // the average rating.
            Utils.fillStarsRow(ratingImages, item.getAverageRating());

            // Set operator acordeon and bookable icon state
            String arrowIconName = "acordeon_arrow";
            if (isExpanded) {
                arrowIconName += "_up";
            }
            if (!item.isBookable()) {
                arrowIconName += "_grey";
            }
            // getIdentifier resolves the name at runtime and returns 0 when no drawable has that
            // name. getDrawable then fails on that 0.
            int idResource = RecorridoApp.getInstance().getResources().getIdentifier(arrowIconName, "drawable", RecorridoApp.getInstance().getPackageName());
            operatorAcordeon.setImageDrawable(RecorridoApp.getInstance().getResources().getDrawable(idResource));
        }
    }

    @Override
    public void setExpandOnClickListener(View.OnClickListener onClickListener) {
        // The whole row becomes the target for expanding or collapsing the group.
        operatorLayout.setOnClickListener(onClickListener);
    }
}
