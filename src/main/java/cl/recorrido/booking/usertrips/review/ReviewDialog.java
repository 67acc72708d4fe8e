/*
 * Shows a modal review form for a booked bus trip, where the user scores three trip aspects and
 * the platform on five-star rows and writes two comments of up to 300 characters each.
 * onCreateDialog inflates the layout, wires one RatingClick per star row and picks the direction
 * from the ticket's rating offer. onStart replaces the positive button's click handler so the
 * dialog stays open unless sendReview returns true. sendReview validates the form and adds the
 * scores and comments to one shared APIParamsHelper under outbound or inbound keys; when both legs
 * are to be rated, it resets the form through init for the inbound leg before passing everything
 * to the listener in a single call. Focus listeners watch the window's visible height and scroll
 * the form when the soft keyboard opens.
 */
package cl.recorrido.booking.usertrips.review;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.Rate;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.RatingOffer;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Utils;

public class ReviewDialog extends DialogFragment {

    private final String TAG = this.getClass().getName();
    private BusScheduleTicket bshTicket;
    private BookedTickets bookedTickets;
    private RatingOffer ratingOffer;
    private String direction;
    private RelativeLayout contextView;
    private ScrollView scrollView;
    /**
     * Visible window-frame height from the last measurement, set on each focus change and after
     * each layout pass. It is compared with the next value to detect the keyboard; 0 means not yet
     * measured, so a first layout pass never triggers an action.
     */
    private int lastVisibleDecorViewHeight;
    /**
     * Decor view of the activity window, set in onFocusChange; while it is null,
     * releaseLayoutListener does nothing.
     */
    private View decorView;
    private EditText comment;
    private EditText recorrido_comment;
    private ReviewDialogListener positiveBtnLst;
    private RatingClick qualityRating;
    private RatingClick serviceRating;
    private RatingClick punctualityRating;
    private RatingClick recorridoRating;
    private TextView leftCountChars;
    private TextView recorrido_leftCountChars;
    /**
     * One helper collects the form params across both legs; sendReview never clears it, so
     * outbound params are still present when the inbound ones are added.
     */
    private APIParamsHelper apiParamsHelper = new APIParamsHelper();
    private TextView reviewTitle;
    private TextView quality_lbl;
    private TextView service_lbl;
    private TextView punctuality_lbl;
    private TextView tripOpinion;
    private int defaultColor;

    /**
     * Minimum shrink of the visible height, in pixels, for a layout change to count as the
     * keyboard opening; e.g. 1800 to 1700 is ignored, while 1800 to 1100 counts.
     */
    private int MIN_KEYBOARD_HEIGHT_PX = 150;

    /**
     * Star view ids of one row in display order; a star's position plus one is the score it sets,
     * so the third id gives 3.
     */
    private int[] quality_ratings = {R.id.quality_rating_1,
            R.id.quality_rating_2,
            R.id.quality_rating_3,
            R.id.quality_rating_4,
            R.id.quality_rating_5,
    };

    private int[] service_ratings = {R.id.service_rating_1,
            R.id.service_rating_2,
            R.id.service_rating_3,
            R.id.service_rating_4,
            R.id.service_rating_5,
    };

    private int[] punctuality_ratings = {R.id.punctuality_rating_1,
            R.id.punctuality_rating_2,
            R.id.punctuality_rating_3,
            R.id.punctuality_rating_4,
            R.id.punctuality_rating_5,
    };

    private int[] recorrido_ratings = {R.id.recorrido_rating_1,
            R.id.recorrido_rating_2,
            R.id.recorrido_rating_3,
            R.id.recorrido_rating_4,
            R.id.recorrido_rating_5,
    };

    /**
     * No-argument constructor for framework re-creation; it leaves bshTicket, bookedTickets and
     * the listener null, since only the other constructor sets them.
     */
    public ReviewDialog() { }

    public ReviewDialog(BusScheduleTicket bshTicket, BookedTickets bookedTickets, ReviewDialogListener listener) {
        this.bshTicket = bshTicket;
        this.bookedTickets = bookedTickets;
        this.positiveBtnLst = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // An offer covering both legs starts with the outbound leg; sendReview switches to inbound
        // once outbound passes validation.
        ratingOffer = bshTicket.getRatingOffer();
        if(ratingOffer.isBoth()) {
            direction = "outbound";
        } else {
            direction = ratingOffer.getDirection();
        }

        View view = inflater.inflate(R.layout.user_trip_review_dlg, null);

        contextView = view.findViewById(R.id.context_view);
        scrollView = view.findViewById(R.id.scroll_view);

        // Each RatingClick holds the score of one row and repaints that row; setListener attaches
        // the same instance to all five stars of the row.
        qualityRating = new RatingClick(quality_ratings, view);
        serviceRating = new RatingClick(service_ratings, view);
        punctualityRating = new RatingClick(punctuality_ratings, view);
        recorridoRating = new RatingClick(recorrido_ratings, view);

        setListener(view, quality_ratings, qualityRating);
        setListener(view, service_ratings, serviceRating);
        setListener(view, punctuality_ratings, punctualityRating);
        setListener(view, recorrido_ratings, recorridoRating);

        quality_lbl = view.findViewById(R.id.quality_lbl);
        punctuality_lbl = view.findViewById(R.id.punctuality_lbl);
        service_lbl = view.findViewById(R.id.service_lbl);
        // Captures the labels' normal color before validation can turn any red, so resetLebelColor
        // can restore it.
        defaultColor = quality_lbl.getCurrentTextColor();
        reviewTitle = view.findViewById(R.id.review_title);
        comment = view.findViewById(R.id.comment);
        // No horizontal scrolling plus unlimited lines lets the text wrap, while the length filter
        // caps it at the 300 the counter starts from.
        comment.setHorizontallyScrolling(false);
        comment.setMaxLines(Integer.MAX_VALUE);
        comment.setFilters(new InputFilter[] {new InputFilter.LengthFilter(300)});
        leftCountChars = view.findViewById(R.id.characters_left);
        leftCountChars.setText(this.getString(R.string.characters_left, 300));

        comment.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Remaining characters are 300 minus the current length, e.g. 120 typed shows 180.
                leftCountChars.setText(getString(R.string.characters_left, 300-s.length()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        recorrido_comment = view.findViewById(R.id.recorrido_comment);
        recorrido_comment.setHorizontallyScrolling(false);
        recorrido_comment.setMaxLines(Integer.MAX_VALUE);
        recorrido_comment.setFilters(new InputFilter[] {new InputFilter.LengthFilter(300)});
        recorrido_leftCountChars = view.findViewById(R.id.recorrido_characters_left);
        recorrido_leftCountChars.setText(this.getString(R.string.characters_left, 300));

        recorrido_comment.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                recorrido_leftCountChars.setText(getString(R.string.characters_left, 300-s.length()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // When the keyboard opens while this field has focus, scrolls so the trip-opinion label
        // sits one padding below the top; posting the scroll defers it until after the pending
        // layout.
        comment.setOnFocusChangeListener(new FocusListener(new CustomAction() {
            @Override
            public void action() {
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.scrollTo(0, tripOpinion.getTop() - (int)scrollView.getResources().getDimension(R.dimen.padding));
                    }
                });
            }
        }));
        // For the platform comment, the form scrolls to the very bottom instead, since that field
        // comes last.
        recorrido_comment.setOnFocusChangeListener(new FocusListener(new CustomAction() {
            @Override
            public void action() {
                Log.d(TAG, "#onCreateDialog# recorrido_comment ");
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }));

        // The positive button gets a null listener here and its real handler in onStart, because
        // AlertDialog's own button handling would dismiss the dialog on every click, even when
        // validation fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
               .setCancelable(true)
               // Add action buttons
               .setPositiveButton(getString(R.string.action_accept).toUpperCase(RecorridoApp.currentLocale),null)
               .setNegativeButton(getString(R.string.action_cancel).toUpperCase(RecorridoApp.currentLocale), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               })
               .setView(view);

        // Looked up before init, because fillTitle writes into tripOpinion.
        tripOpinion = view.findViewById(R.id.trip_opinion);

        // Sets the title and hints and empties every star row and score before the dialog is first
        // shown.
        init(view);

        return builder.create();
    }


    /**
     * The three trip rows are required and the platform row is optional; all three are checked, so
     * every unscored label turns red at once, and any score of 0 returns false.
     */
    private boolean validation() {
        resetLebelColor();

        boolean ok = true;

        if (serviceRating.getRaiting() == 0) {
            service_lbl.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            ok = false;
        }
        if (punctualityRating.getRaiting() == 0) {
            punctuality_lbl.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            ok = false;
        }
        if (qualityRating.getRaiting() == 0) {
            quality_lbl.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            ok = false;
        }

        return ok;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's buttons exist only once it is shown, so the click handler is replaced here
        // rather than in onCreateDialog; cancelling only on a true result keeps the form open for
        // a second leg or a fix.
        final AlertDialog dialog = (AlertDialog)getDialog();
        if(dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sendReview()) {
                        dialog.cancel();
                    }
                }
            });
        }
        // Resizing the window for the keyboard is what shrinks the visible frame that
        // CommentOnChangeLayoutLst measures.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private boolean sendReview() {

        // Failed validation shows an error dialog through the host activity, which is cast to
        // BaseActivity.
        if(!validation()) {
            ((BaseActivity)getActivity()).showDialog(R.string.fill_retings_error, R.string.action_cancel);
            return false;
        }

        if("outbound".equals(direction)) {
            apiParamsHelper.addFormParam(Rate.OUTBOUND_BUS_SCORE, serviceRating.getRaiting())
                    .addFormParam(Rate.OUTBOUND_PUNCTUALITY_SCORE, punctualityRating.getRaiting())
                    .addFormParam(Rate.OUTBOUND_STAFF_SCORE, qualityRating.getRaiting())
                    .addFormParam(Rate.OUTBOUND_OPINION, comment.getText().toString())
                    .addFormParam(Rate.OUTBOUND_RECORRIDO_SCORE, recorridoRating.getRaiting())
                    .addFormParam(Rate.OUTBOUND_OPINION_RECORRIDO, recorrido_comment.getText().toString());
            // For a both-legs offer, the outbound params stay in the helper while the form is
            // cleared and retitled for inbound; returning false keeps the dialog open, so the
            // listener runs once, after inbound, with both legs' params.
            if(ratingOffer.isBoth()) {
                direction = "inbound";
                comment.setText("");
                recorrido_comment.setText("");
                // The star views are looked up inside context_view, which holds the rows of the
                // inflated layout.
                init(contextView);
                return false;
            }
        } else if("inbound".equals(direction)) {
            apiParamsHelper.addFormParam(Rate.INBOUND_BUS_SCORE, serviceRating.getRaiting())
                    .addFormParam(Rate.INBOUND_PUNCTUALITY_SCORE, punctualityRating.getRaiting())
                    .addFormParam(Rate.INBOUND_STAFF_SCORE, qualityRating.getRaiting())
                    .addFormParam(Rate.INBOUND_OPINION, comment.getText().toString())
                    .addFormParam(Rate.INBOUND_RECORRIDO_SCORE, recorridoRating.getRaiting())
                    .addFormParam(Rate.INBOUND_OPINION_RECORRIDO, recorrido_comment.getText().toString());
        }
        // A direction that is neither outbound nor inbound adds no params, yet the listener still
        // receives the helper.
        positiveBtnLst.onSendReviewClick(bshTicket, apiParamsHelper);
        return true;
    }

    /**
     * Empties the star images and zeroes every stored score, so choices from the previous leg
     * never carry into the next.
     */
    protected void init(View view) {
        fillTitle();
        Utils.fillStarsRow(view, quality_ratings, 0);
        Utils.fillStarsRow(view, punctuality_ratings, 0);
        Utils.fillStarsRow(view, service_ratings, 0);
        Utils.fillStarsRow(view, recorrido_ratings, 0);
        qualityRating.setRaiting(0);
        serviceRating.setRaiting(0);
        punctualityRating.setRaiting(0);
        recorridoRating.setRaiting(0);
    }

    private void setListener(View view, int[] ratings, RatingClick ratingClick) {
        for( int ratingRawI : ratings ){
            ImageView imageView = view.findViewById(ratingRawI);
            imageView.setOnClickListener(ratingClick);
        }
    }

    private boolean isOutbound() {
        return "outbound".equals(direction);
    }

    @Override
    public void onDestroyView() {
        // The decor view outlives this dialog's views, so any layout listener still registered on
        // it is removed here.
        releaseLayoutListener(comment);
        releaseLayoutListener(recorrido_comment);
        super.onDestroyView();
    }

    private void releaseLayoutListener(EditText field) {
        // Acts only on fields whose focus listener is a FocusListener, and only after decorView
        // has been set by a focus change.
        if (field != null && decorView != null && field.getOnFocusChangeListener() instanceof FocusListener) {
            FocusListener focusListener = (FocusListener) field.getOnFocusChangeListener();
            if (focusListener.lst != null) {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(focusListener.lst);
                focusListener.lst = null;
            }
        }
    }

    /**
     * Uses the schedule of the current leg from the booking, falling back to the ticket's own
     * schedule when the booking has none for that direction.
     */
    private void fillTitle() {
        BusSchedule bsh;
        if(isOutbound()) {
            bsh = bookedTickets.getOutboundBusSchedule();
        } else {
            bsh = bookedTickets.getInboundBusSchedule();
        }

        if(bsh == null) {
            Log.d(TAG, "Can't get BusSchedule from bookedTickets (token="+ bookedTickets.getToken() + ") by direction " + direction);
            bsh = bshTicket.getBusSchedule();
        }

        String title = this.getString(R.string.new_review, bsh.getDestinationCity(), bsh.getBusOperator());
        reviewTitle.setText(title);
        String trip_opinion = this.getString(R.string.trip_opinion, bsh.getBusOperator());
        tripOpinion.setText(trip_opinion);
        String title2 = this.getString(R.string.opinion_hint, bsh.getBusOperator());
        comment.setHint(title2);
        recorrido_comment.setHint(R.string.recorrido_opinion_hint);
        resetLebelColor();
    }

    private void resetLebelColor() {
        quality_lbl.setTextColor(defaultColor);
        punctuality_lbl.setTextColor(defaultColor);
        service_lbl.setTextColor(defaultColor);
    }

    /**
     * On each layout pass of the decor view, compares the visible height with the last one; a
     * shrink larger than MIN_KEYBOARD_HEIGHT_PX is read as the keyboard opening and runs the
     * action, while smaller changes or growth are only logged.
     */
    private class CommentOnChangeLayoutLst implements ViewTreeObserver.OnGlobalLayoutListener {

        private CustomAction customAction;

        public CommentOnChangeLayoutLst(CustomAction customAction) {
            this.customAction = customAction;
        }

        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);

            int height = r.height();
            // E.g. last 1800 and now 1100: 1800 is greater than 1100 plus 150, so the action runs;
            // from 1800 to 1700 it does not.
            if(lastVisibleDecorViewHeight > 0 && lastVisibleDecorViewHeight != height) {
                if (lastVisibleDecorViewHeight > height+MIN_KEYBOARD_HEIGHT_PX) {
                    Log.d(TAG, "#onCreateDialog# open ");
                    if(customAction != null){
                        customAction.action();
                    }
                } else {
                    Log.d(TAG, "#onCreateDialog# close ");
                }
            }
            lastVisibleDecorViewHeight = r.height();
            Log.d(TAG, "#onCreateDialog# " + lastVisibleDecorViewHeight);
        }
    }

    /**
     * Registers a fresh layout listener when its field gains focus and removes it on focus loss;
     * keeping it in lst lets onDestroyView remove it if the field still has focus.
     */
    private class FocusListener implements  View.OnFocusChangeListener {
        private CommentOnChangeLayoutLst lst;
        private CustomAction customAction;

        public FocusListener(CustomAction customAction) {
            this.customAction = customAction;
        }

        @Override
        public void onFocusChange(View view, boolean isFocus)
        {
            // The baseline is measured at the focus change, so the next layout pass compares
            // against the height before the keyboard appeared.
            decorView = getActivity().getWindow().getDecorView();

            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            lastVisibleDecorViewHeight = r.height();

            if(isFocus) {
                lst = new CommentOnChangeLayoutLst(customAction);
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(lst);
            } else {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(lst);
            }
        }
    };

    private interface CustomAction{
        void action();
    }

    // Defines the listener interface
    public interface ReviewDialogListener {
        void onSendReviewClick(BusScheduleTicket bshTicket, APIParamsHelper apiParamsHelper);
    }

    /**
     * Click listener shared by the five stars of one row; it keeps that row's score.
     */
    private class RatingClick implements View.OnClickListener {

        private int[] imagesId;
        private View parent;
        /**
         * 0 means no star chosen yet, which validation treats as missing.
         */
        private int raiting = 0;

        public RatingClick(int[] imagesId, View parent) {
            this.imagesId = imagesId;
            this.parent = parent;
        }

        public int getRaiting() {
            return raiting;
        }

        public void setRaiting(int raiting) {
            this.raiting = raiting;
        }

        /**
         * Walks the row in order, filling stars up to and including the clicked one and emptying
         * the rest, and sets the score to the clicked star's 1-based position; e.g. clicking the
         * third of five fills stars 1 to 3, empties 4 and 5, and stores 3.
         */
        @Override
        public void onClick(View v) {
            int count = 1;
            boolean fill = true;
            for( int ratingRawI : imagesId ){
                int id = R.drawable.star_empty;
                if(ratingRawI != v.getId() || ratingRawI == v.getId() ){
                    if(fill) {
                        id = R.drawable.star_full;
                    }
                    if(ratingRawI == v.getId()) {
                        fill = false;
                        raiting = count;
                    }
                }

                ImageView iv = parent.findViewById(ratingRawI);
                if(iv != null) {
                    iv.setImageResource(id);
                }
                count++;
            }
        }
    }
}
