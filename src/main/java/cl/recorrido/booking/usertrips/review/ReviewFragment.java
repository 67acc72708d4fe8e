/*
 * Shows a review already submitted for a trip in read-only form, filling the star rows and both
 * comments from the ticket's Rating. setBshTicket must be called before init, which reads the
 * ticket. The edit button reports the schedule id to the target fragment and pops the back stack
 * to the stored point.
 */
package cl.recorrido.booking.usertrips.review;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.booking.Rating;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Utils;

public class ReviewFragment extends BaseFragment {

    @BindView(R.id.review_title)
    TextView reviewTitle;
    @BindView(R.id.trip_opinion)
    TextView tripOpinion;

    @BindView(R.id.comment)
    EditText comment;

    @BindView(R.id.recorrido_comment)
    EditText recorrido_comment;

    @BindView(R.id.edit_btn)
    Button editBtn;

    @BindView(R.id.characters_left)
    TextView charactersLeft;

    @BindView(R.id.recorrido_characters_left)
    TextView recorridoCharactersLeft;

    @BindView(R.id.recorrido_title)
    TextView recorridoTitle;

    private BusScheduleTicket bshTicket;
    private Rating ratingOffer;

    /**
     * Toolbar title passed to initToolbar; nothing in this class assigns it.
     */
    String outboundTitle;

    /**
     * Extra key under which edit() returns the bus schedule id.
     */
    public static final String BUS_SCHEDULE_ID = "BUS_SCHEDULE_ID";

    protected void init() {

        initToolbar(outboundTitle);

        // Both section titles are hidden, so only the stored answers show.
        reviewTitle.setVisibility(View.GONE);
        recorridoTitle.setVisibility(View.GONE);

        ratingOffer = bshTicket.getRating();

        int[] quality_ratings = {R.id.quality_rating_1,
                R.id.quality_rating_2,
                R.id.quality_rating_3,
                R.id.quality_rating_4,
                R.id.quality_rating_5,
        };

        int[] service_ratings = {R.id.service_rating_1,
                R.id.service_rating_2,
                R.id.service_rating_3,
                R.id.service_rating_4,
                R.id.service_rating_5,
        };

        int[] punctuality_ratings = {R.id.punctuality_rating_1,
                R.id.punctuality_rating_2,
                R.id.punctuality_rating_3,
                R.id.punctuality_rating_4,
                R.id.punctuality_rating_5,
        };

        int[] recorrido_ratings = {R.id.recorrido_rating_1,
                R.id.recorrido_rating_2,
                R.id.recorrido_rating_3,
                R.id.recorrido_rating_4,
                R.id.recorrido_rating_5,
        };

        // Each row is filled up to the score stored in the Rating.
        Utils.fillStarsRow(getView(), quality_ratings, ratingOffer.getStaffScore());
        Utils.fillStarsRow(getView(), punctuality_ratings, ratingOffer.getPunctualityScore());
        Utils.fillStarsRow(getView(), service_ratings, ratingOffer.getBusScore());
        Utils.fillStarsRow(getView(), recorrido_ratings, ratingOffer.getRecorridoScore());

        String str = ratingOffer.getOpinion();

        comment.setText(str);
        // With TYPE_NULL input and no key listener, the stored comments stay visible but cannot be
        // edited.
        comment.setInputType(InputType.TYPE_NULL);
        comment.setKeyListener(null);
        recorrido_comment.setText(ratingOffer.getOpinionRecorrido());
        recorrido_comment.setInputType(InputType.TYPE_NULL);
        recorrido_comment.setKeyListener(null);

        // Character counters are hidden because the text cannot change.
        charactersLeft.setVisibility(View.GONE);
        recorridoCharactersLeft.setVisibility(View.GONE);

        String trip_opinion = this.getString(R.string.trip_opinion, bshTicket.getBusSchedule().getBusOperator());
        tripOpinion.setText(trip_opinion);

    }

    @OnClick(R.id.edit_btn)
    protected void edit() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(BUS_SCHEDULE_ID, bshTicket.getBusSchedule().getId());
        // Calls the target fragment's onActivityResult directly, with RESULT_CANCELED and the
        // schedule id, and then pops back to this fragment's backstack point.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, resultIntent);
        getBaseActivity().popFragmentsToPoint(getBackstackPoint());
    }

    public void setBshTicket(BusScheduleTicket bshTicket) {
        this.bshTicket = bshTicket;
    }

}
