/*
 * Child row holder that shows one cancellation text as HTML in the cancellation_text view. setItem
 * draws a null text as empty and ignores the expanded flag.
 */
package cl.recorrido.booking.cancellation;

import android.view.View;
import android.widget.LinearLayout;

import cl.recorrido.booking.R;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * This is second level view holder to cancellation fragment.
 */
public class CancellationViewChildHolder extends ViewHolderWithSetter<String> {

    private HtmlTextView tv;

    public CancellationViewChildHolder(View itemView) {
        super(itemView);
        // The row's root view must be a LinearLayout, or this cast throws.
        LinearLayout linearLayout = (LinearLayout) itemView;
        tv = (HtmlTextView) linearLayout.findViewById(R.id.cancellation_text);

    }

    @Override
    public void setItem(String descr, boolean expanded) {
        tv.setHtmlFromString(descr == null ? "" : descr, new HtmlTextView.LocalImageGetter());
    }

}
