/*
 * Shows a titled screen of HTML text with an optional header line, all taken from the fragment's
 * argument bundle under the three keys below. init reads the arguments and writes into the view
 * fields, so it must run only after those views are bound, and only when arguments have been set.
 */
package cl.recorrido.booking.search.condition;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.util.Strings;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ConditionsFragment extends BaseFragment {

    public final static String ARGUMENT_TITLE = "title";
    public final static String ARGUMENT_HTMLTEXT = "htmlText";
    public final static String ARGUMENT_HEADERTEXT = "headerText";

    public HtmlTextView conditionsText;

    public TextView headlineText;

    public TextView back;

    public void init(){

        final Bundle args = getArguments();

        initToolbar(args.getString(ARGUMENT_TITLE));

        back.setOnClickListener( backListener );


        // A missing body falls back to an empty string, so an empty page is shown instead of
        // passing null.
        String conditionsTxt = args.getString(ARGUMENT_HTMLTEXT, "");

        conditionsText.setHtmlFromString( conditionsTxt, new HtmlTextView.LocalImageGetter());
        conditionsText.invalidate();

        String headerTxt = args.getString(ARGUMENT_HEADERTEXT);

        // The header view is hidden when the header argument is absent or empty.
        if(Strings.isEmpty( headerTxt )){
            headlineText.setVisibility(View.GONE);
        }else{
            headlineText.setText( headerTxt );
        }
    }
}
