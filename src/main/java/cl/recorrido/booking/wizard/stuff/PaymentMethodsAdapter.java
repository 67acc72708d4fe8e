/*
 * Shows payment methods as cards in a list, each with a radio button, and tracks a single selected
 * method that starts as the first item. A tap on a card or its radio button stores that method,
 * tells the listener, and redraws the list so that only the row whose id matches the selection is
 * checked.
 */
package cl.recorrido.booking.wizard.stuff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cl.recorrido.booking.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsAdapter extends ArrayAdapter<PaymentMethodItem> {

    private SelectMethodListener selectLst;
    private PaymentMethodItem selectedMethod;
    private List<RadioButton> radioButtons;

    public PaymentMethodsAdapter(Context context, int textViewResourceId, List<PaymentMethodItem> objects, SelectMethodListener selectLst) {
        super(context, textViewResourceId, objects);
        this.selectedMethod = null;
        this.radioButtons = new ArrayList<>();
        this.selectLst = selectLst;
        // objects must not be empty, or get(0) throws IndexOutOfBoundsException.
        this.selectedMethod = objects.get(0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Recycled rows are reused, and a row is inflated without a parent only when none is
        // supplied.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.payment_method_item, null);

        }
        final PaymentMethodItem method = getItem(position);
        if ( method != null) {
            CardView card  = (CardView) v.findViewById(R.id.payment_method_card);
            ImageView img  = (ImageView) v.findViewById(R.id.payment_method_img);
            TextView title  = (TextView)v.findViewById(R.id.payment_method_title);
            TextView subtitle  = (TextView)v.findViewById(R.id.payment_method_subtitle);
            final RadioButton radioButton = (RadioButton) v.findViewById(R.id.select_payment_method);

            // The card and the radio button share one handler, so tapping anywhere on the row
            // selects it.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOnMethod(method);
                }
            });

            img.setImageResource(method.getImageRes());
            title.setText(method.getTitleRes());
            subtitle.setText(method.getSutTitleRes());

            // Because rows are recycled, the checked state is reset on every bind by comparing
            // ids. If method ids 2 and 5 are shown and 5 is selected, only the second radio is
            // checked.
            radioButton.setChecked(selectedMethod != null && selectedMethod.getId() == method.getId());
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOnMethod(method);
                }
            });

        }

        return v;

    }

    /**
     * The order is to store the selection, notify selectLst (which must be non-null), then call
     * notifyDataSetChanged so the rows re-bind and the previously checked radio clears.
     */
    private void clickOnMethod(PaymentMethodItem selectedMethod) {
        this.selectedMethod = selectedMethod;
        selectLst.selectMethod();
        this.notifyDataSetChanged();
    }

    public PaymentMethodItem getSelectedMethod() {
        return selectedMethod;
    }

    public interface SelectMethodListener{
        void selectMethod();
    }

}
