/*
 * Feedback form: a one-to-five star rating, an optional reason picked from a radio group, and
 * name, email and message fields. Star clicks store the rating. In embedded mode they forward it
 * to feedbackService, and in standalone mode they only redraw the stars. validateFeedbackForm
 * checks the fields and calls sendFeedback only when all checks pass. sendFeedback builds a
 * subject and body from the rating, the reason and the text, passes them to feedbackService, and
 * then closes the screen whether or not the send failed. The standalone flag must be set before
 * init() runs.
 */
package cl.recorrido.booking.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.annotations.Validated;
import cl.recorrido.booking.models.help.Contacts;
import cl.recorrido.booking.service.FeedbackService;
import cl.recorrido.booking.util.ProgressVisibleOwner;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.ui.ValidatedField;
import cl.recorrido.booking.util.ui.Validator;

public class FeedbackFragment extends BaseFragment
        implements ProgressVisibleOwner {

    public FeedbackService feedbackService;
    FrameLayout progressLyt;
    /**
     * The email field also carries email = true. Validator.validateForm checks the annotated
     * fields.
     */
    @Validated
    EditText customerName;
    EditText message;
    @Validated(email = true)
    EditText email;
    RadioGroup feedbackOptions;
    TextView feedbackOptionsHeader;
    public LinearLayout ratingStarsLyt;
    RadioButton noCompaniesOptions;

    public ImageView feedbackRating1;
    public ImageView feedbackRating2;
    public ImageView feedbackRating3;
    public ImageView feedbackRating4;
    public ImageView feedbackRating5;
    public ImageButton closeFeedbackBanner;
    /**
     * Indexed by SelectOptionListener's option, which runs from 0 to 3. It therefore needs at
     * least four entries.
     */
    public String[] feedbackOptionsArray;
    /**
     * Stays 0 until a star is clicked or setRating is called.
     */
    private int rating;
    private SelectOptionListener selectOptionLtn;
    private boolean isStandalone = false;

    /**
     * Needs the view fields bound. In embedded mode it forwards the current rating, possibly 0, to
     * the service straight away. The no-companies reason is hidden whenever a whitelabel id is
     * set.
     */
    public void init(){
        ratingStarsLyt.setVisibility(View.VISIBLE);
        if(!isStandalone)
            feedbackService.setRaiting(rating);
        selectOptionLtn = new SelectOptionListener();
        feedbackOptions.setOnCheckedChangeListener(selectOptionLtn);
        closeFeedbackBanner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                closeKeyboard();
                goBack();
            }
        });

        if (Strings.notEmpty(RecorridoApp.getWhitelabelBOId()))
            noCompaniesOptions.setVisibility(View.GONE);
    }

    @Override
    public void visibleProgress(int visibility) {
        progressLyt.setVisibility(visibility);
    }

    /**
     * Each star's tag must be a whole number. A non-numeric tag throws NumberFormatException.
     */
    public void feedbackStarClicked(View view){
        // the star's tag holds its rating value
        int rating = Integer.parseInt(view.getTag().toString());
        this.rating = rating;

        if(!isStandalone) {
            feedbackService.setRaiting(rating);
        }else{

            // highlight the stars up to the selected rating
            for (int i = 0; i < 5; i++) {
                // Finds views feedback_rating1 to feedback_rating5 by resource name, so those ids
                // must exist in the layout.
                String identifier = "feedback_rating"+(String.valueOf(i+1));
                int resourseIdentifier =
                        RecorridoApp.getInstance().getResources().getIdentifier(identifier, "id", RecorridoApp.getInstance().getPackageName());
                ImageView backgroundView = (ImageView) getView().findViewById(resourseIdentifier);
                // Star i+1 is drawn as rated when i < rating. With a rating of 3, stars 1 to 3 are
                // rated and stars 4 and 5 stay plain.
                int drawableId = i < rating ? R.drawable.feedback_star_rated : R.drawable.feedback_star;
                backgroundView.setImageDrawable(RecorridoApp.getInstance().getResources().getDrawable(drawableId));
            }
        }
    }

    /**
     * For example, with rating 4, a trimmed message "slow" and option 2 selected, the subject is
     * the formatted subject text followed by " - " and entry 2 of the array. The body is the
     * template, then the message part, then the option part. An empty message adds no message
     * part, and option -1 adds no suffix and no option part.
     */
    public void sendFeedback(){
        visibleProgress(View.VISIBLE);
        int option = selectOptionLtn.getOption();
        StringBuffer subject = new StringBuffer(getString(R.string.feedback_message_subject,rating));
        String email = this.email.getText().toString();
        String name = customerName.getText().toString();
        String message = this.message.getText().toString().trim();

        StringBuffer body = new StringBuffer();
        body.append(getString(R.string.feedback_message_template,this.rating,email,name));

        if(!message.isEmpty()){
            body.append(getString(R.string.feedback_message_body_part,message));
        }

        if(option>-1){
            subject.append(" - ").append(feedbackOptionsArray[option]);
            body.append(getString(R.string.feedback_message_option_part,feedbackOptionsArray[option]));
        }


        Contacts response = feedbackService.sendFeedback(email, name , subject.toString() , body.toString());

        // An error is only shown. The progress layout is hidden and the screen closes on both
        // outcomes.
        if(response.hasError())
            getBaseActivity().showError(response.getStatus().getMessage());
        visibleProgress(View.GONE);
        onFeedbackSent();

    }

    public void onFeedbackSent() {
        closeKeyboard();
        goBack();
    }

    public void setRating(int rating){
        this.rating = rating;
    }

    /**
     * Clears earlier errors and resets the header colour first, so every check starts fresh. With
     * no reason chosen, the message becomes required. For example, with option -1 and a blank
     * message, the header turns red and nothing is sent even if the name and email pass.
     */
    protected void validateFeedbackForm(View view) {
        Validator.hideErrors(this,FeedbackFragment.class);
        setOptionsHeaderColor(getResources().getColor(R.color.fieldNamesText));
        boolean uploadSurvey = Validator.validateForm(this, FeedbackFragment.class);
        // without a selected option the message becomes required
        if(selectOptionLtn.getOption()<0){
            boolean isMessageFilled = Validator.validateSingle(this,new ValidatedField(message,true,false,R.string.validation_required_field,0));
            uploadSurvey = uploadSurvey && isMessageFilled;
            if(!isMessageFilled){
                setOptionsHeaderColor(getResources().getColor(R.color.error_red));
            }
        }else {
            Validator.hideError(message);
        }
        if (uploadSurvey) {
            sendFeedback();
        }
    }

    private void setOptionsHeaderColor(int color){
        feedbackOptionsHeader.setTextColor(color);
    }

    @Override
    public String getFragmentBackstack() {
        // A standalone form uses its own backstack value. An embedded form returns the base
        // class's BACKSTACK_NULL.
        if(isStandalone)
            return "backstack_none";
        else
            return BACKSTACK_NULL;
    }

    public void setStandalone(boolean standalone) {
        isStandalone = standalone;
    }

    // maps the checked radio button to an index into feedbackOptionsArray
    private class SelectOptionListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * -1 means no reason has been picked yet. Any checked id other than the three listed maps
         * to 3, and that includes the -1 that RadioGroup passes when the check is cleared.
         */
        private int option = -1;

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i){
                case R.id.feedback_option_no_companies:
                    option = 0;
                    break;
                case R.id.feedback_option_no_results:
                    option = 1;
                    break;
                case R.id.feedback_option_app_slow:
                    option = 2;
                    break;
                default:
                    option = 3;
            }

            // Picking a reason undoes the red header that validateFeedbackForm set for a missing
            // message.
            setOptionsHeaderColor(getResources().getColor(R.color.fieldNamesText));
        }

        public int getOption(){
            return option;
        }

    }
}
