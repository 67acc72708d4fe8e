/*
 * Top-level row holder that turns each Cancellation heading string into either a section header or
 * an expandable entry. setItem maps the four marker strings headerBold, header2, header3 and
 * header4 to fixed string resources with header styling and no expand listener. Any other string
 * is parsed as HTML and styled as an entry whose icon and divider follow the expanded flag.
 * Because holders are reused, every branch resets background, text size, icon and divider.
 */
package cl.recorrido.booking.cancellation;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

/**
 * This is first level child viewholder to cancellation fragment.
 */
public class CancellationViewParentHolder extends ViewHolderWithSetter<String> {

    public TextView tv;
    public LinearLayout ll, llMainContainer;
    public View vLine;
    public CancellationViewChildHolder cancelHolder;

    public CancellationViewParentHolder(View view) {
        super(view);
        ll = (LinearLayout) view;
        tv = (TextView) ll.findViewById(R.id.cnds_tv);
        vLine = ll.findViewById(R.id.cnds_line);
        llMainContainer = (LinearLayout) ll.findViewById(R.id.cnds_main_container);
    }

    @Override
    public void setItem(String descr, boolean expanded) {
        // descr must be non-null, because equals is called on it directly.
        if(descr.equals("headerBold")) {
            tv.setText(R.string.cancel_conditions);
            // Only this branch sets the Medium typeface. Value rows reset the typeface to normal
            // in setParamsForValues.
            tv.setTypeface(FontsOverride.get(RecorridoApp.getInstance(),"Roboto-Medium"));
            setParamsForHeader();
        }
        else if(descr.equals("header2")) {
            tv.setText(R.string.cancel_anulacion);
            setParamsForHeader();
        }
        else if(descr.equals("header3")) {
            tv.setText(R.string.cancel_reembolso);
            setParamsForHeader();
        }
        else if(descr.equals("header4")) {
            tv.setText(R.string.cancel_por_compania);
            setParamsForHeader();
        }
        else {
            String formatedText = descr + "";
            tv.setText(Html.fromHtml(formatedText));
            setParamsForValues(expanded);
        }
    }

    private void setParamsForHeader() {
        //Set header params
        llMainContainer.setBackgroundColor(RecorridoApp.getInstance().getResources().getColor(R.color.common_bg));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        vLine.setVisibility(View.GONE);
        // Clears the expand click listener, so tapping a header row does nothing.
        setExpandOnClickListener(null);
    }

    private void setParamsForValues(boolean expanded) {
        llMainContainer.setBackgroundColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTypeface(null, Typeface.NORMAL);
        // An expanded entry shows sort_up and hides the divider with INVISIBLE, which keeps its
        // space. A collapsed entry shows chevron_down with the divider visible.
        int iconResId = expanded ? R.drawable.sort_up : R.drawable.chevron_down;
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, RecorridoApp.getInstance().getResources().getDrawable(iconResId), null);
        vLine.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
    }

}
