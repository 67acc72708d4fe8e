/*
 * Activity that shows the feedback form on its own: onCreate clears the service's fragment and
 * installs a standalone FeedbackFragment_ as the root fragment.
 */
package cl.recorrido.booking.feedback;

import android.os.Bundle;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.annotations.NavigateToSearchAct;
import cl.recorrido.booking.service.FeedbackService;

@NavigateToSearchAct
public class FeedbackAct extends BaseActivity {

    public FeedbackService feedbackService;

    @Override
    public void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feedbackService is already set here because FeedbackAct_ runs init_ before calling this
        // onCreate.
        feedbackService.setFragment(null);
        FeedbackFragment_ feedbackFragment = new FeedbackFragment_();
        feedbackFragment.setStandalone(true);
        replaceRootFragment(feedbackFragment);

    }
}
