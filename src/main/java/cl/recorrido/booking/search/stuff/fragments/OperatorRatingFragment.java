/*
 * Displays an operator's reviews: a heading with the total count, three five-star rows, and a list
 * of individual ratings that can be re-sorted. setOperatorRatings must be called before onCreate,
 * which takes the ratings list and sorts it newest first. Once views are bound, init sets the
 * toolbar title, heading and star rows and attaches the adapter. sortByDate and sortByRating
 * rebuild the adapter in the new order and swap the highlight colour between the two sort labels.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.OperatorRating;
import cl.recorrido.booking.models.OperatorRatings;
import cl.recorrido.booking.search.stuff.OperatorRatingsAdapter;
import cl.recorrido.booking.util.Utils;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OperatorRatingFragment extends BaseFragment{
    /**
     * Sort modes for fillList; any value other than SORT_DATE sorts by user rating.
     */
    private static final int SORT_DATE = 0;
    private static final int SORT_SCOPE = 1;

    TextView averageReview;

    public ListView list;

    TextView mostRecentSort;
    TextView reviewSort;

    private OperatorRatings operatorRatings;
    private OperatorRatingsAdapter adapter;
    /**
     * The list obtained from operatorRatings, reordered in place by each fillList call.
     */
    private List<OperatorRating> ratings;
    /**
     * Toolbar title passed to initToolbar in init; it must be assigned before init runs.
     */
    protected String outboundTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException if setOperatorRatings was not called first.
        ratings = operatorRatings.getRatings();
        fillList(SORT_DATE);
    }

    protected void init() {
        initToolbar(outboundTitle);
        // The total rating count fills the heading's format argument.
        averageReview.setText(getString(R.string.average_review, operatorRatings.getTotalCount()));
        int[] quality = {R.id.quality_rating_1, R.id.quality_rating_2, R.id.quality_rating_3, R.id.quality_rating_4, R.id.quality_rating_5};
        int[] service = {R.id.service_rating_1, R.id.service_rating_2, R.id.service_rating_3, R.id.service_rating_4, R.id.service_rating_5};
        int[] punctuality = {R.id.punctuality_rating_1, R.id.punctuality_rating_2, R.id.punctuality_rating_3, R.id.punctuality_rating_4, R.id.punctuality_rating_5};
        // Each array holds the five star views of one row. The quality row shows the bus score and
        // the service row shows the staff score.
        Utils.fillStarsRow(getView(), quality, operatorRatings.getAverageBusScore());
        Utils.fillStarsRow(getView(), punctuality, operatorRatings.getAveragePunctualityScore());
        Utils.fillStarsRow(getView(), service, operatorRatings.getAverageStaffScore());
        // The adapter built in onCreate could not be attached then, because the views were not yet
        // bound; it is attached here.
        list.setAdapter(adapter);
        Utils.setListViewSize(list);
    }

    private void fillList(final int sort) {
        Collections.sort(ratings, new Comparator<OperatorRating>() {
            @Override
            public int compare(OperatorRating lhs, OperatorRating rhs) {
                // Comparing rhs to lhs reverses natural order, so a later date sorts ahead of an
                // earlier one. A date that fails to parse compares equal, and the stable
                // Collections.sort keeps that pair in its existing order.
                if (sort == SORT_DATE) {
                    try {
                        return Utils.parseLongDate(rhs.getDate()).compareTo(Utils.parseLongDate(lhs.getDate()));
                    } catch (ParseException e) {
                        return 0;
                    }
                } else {
                    // Highest rating first. With lhs 4.5 and rhs 3.0, Float 3.0 compared to 4.5 is
                    // negative, so 4.5 goes ahead.
                    float x = lhs.getUserRating();
                    return Float.valueOf(rhs.getUserRating()).compareTo(x);
                }
            }
        });
        adapter = new OperatorRatingsAdapter(getActivity(), R.layout.seats_operator_review_item, ratings);
        getActivity().findViewById(R.id.list);
        // The field stays null until the view is bound, as it is during onCreate. In that case the
        // adapter is only stored, and init attaches it later.
        ListView list = this.list;
        if (list != null) {
            list.setAdapter(adapter);
            Utils.setListViewSize(list);
        }
    }

    protected void sortByDate () {
        fillList(SORT_DATE);
        // The active label gets primaryDark and the other gets the hint colour. The labels must be
        // bound, which holds because this runs from click handlers set after binding.
        mostRecentSort.setTextColor(getResources().getColor(R.color.primaryDark));
        reviewSort.setTextColor(getResources().getColor(R.color.fieldEntriesHint));
    }

    protected void sortByRating () {
        fillList(SORT_SCOPE);
        mostRecentSort.setTextColor(getResources().getColor(R.color.fieldEntriesHint));
        reviewSort.setTextColor(getResources().getColor(R.color.primaryDark));
    }

    public void setOperatorRatings(OperatorRatings operatorRatings) {
        this.operatorRatings = operatorRatings;
    }
}
