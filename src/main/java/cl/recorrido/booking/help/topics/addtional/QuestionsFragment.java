/*
 * Shows either the claims page or the other-questions page. init picks the toolbar title and
 * header text from the isOtherQuestion flag, hides the call block and the question header, and
 * fills the mail text. The subclass fills the views and strings before init runs.
 */
package cl.recorrido.booking.help.topics.addtional;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;

public class QuestionsFragment extends BaseFragment {

    public TextView header;
    public TextView helpMailText;
    public TextView headerQuestion;
    public LinearLayout helpCal;

    private boolean isOtherQuestion = false;

    String titleOtherQuestion;
    String titleClaims;
    String headerOtherQuestion;
    String headerClaims;
    String writeUs;

    public void init() {
        initToolbar(isOtherQuestion ? titleOtherQuestion : titleClaims);

        helpCal.setVisibility(View.GONE);
        headerQuestion.setVisibility(View.GONE);
        header.setText(isOtherQuestion ? headerOtherQuestion : headerClaims);
        helpMailText.setText(writeUs);
    }

    /**
     * This has an effect only if called before init, because init reads the flag once. The flag
     * defaults to false, which gives the claims texts.
     */
    public void setOtherQuestion(boolean otherQuestion) {
        isOtherQuestion = otherQuestion;
    }
}
