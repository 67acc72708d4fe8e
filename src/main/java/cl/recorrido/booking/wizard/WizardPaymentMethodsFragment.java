/*
 * The final wizard step lists two fixed payment methods, shows the info text of the currently
 * selected one, and finishes the wizard through WizardAct. Completing first saves the selected
 * method's id in settings; skipping finishes without saving. The views and settingSrv must be
 * assigned before init runs, because init and selectMethod use them directly.
 */
package cl.recorrido.booking.wizard;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.util.ProgressVisibleOwner;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.wizard.stuff.PaymentMethodItem;
import cl.recorrido.booking.wizard.stuff.PaymentMethodsAdapter;

import java.util.ArrayList;
import java.util.List;

public class WizardPaymentMethodsFragment extends BaseFragment
        implements ProgressVisibleOwner,
        PaymentMethodsAdapter.SelectMethodListener{

    final private String TAG = this.getClass().getName();

    /**
     * Barra para el control de la carga de los datos.
     */
    public FrameLayout progressBar;

    public ListView methodsList;

    public LinearLayout paymentMethodInfo;

    public TextView paymentMethodLabel;

    public SettingSrv settingSrv;

    private PaymentMethodsAdapter methodsAdapter;

    public void pressCompleteBtn() {
        PaymentMethodItem item = methodsAdapter.getSelectedMethod();
        // Stores the item's string id, for example "webpay" or "paypal_api", under this settings
        // key.
        settingSrv.save("payment_method_stn_key", item.getId());
        finishWizard();
    }

    public void pressSkipBtn() {
        finishWizard();
    }

    private void finishWizard() {
        ((WizardAct)getBaseActivity()).finishWizard();
    }

    public void init(){
        List<PaymentMethodItem> items = new ArrayList<>();
        // The first string argument is the id saved on completion; the rest are drawable and
        // string resources for the icon, title, subtitle and info text.
        items.add(new PaymentMethodItem("webpay", R.drawable.wiz_debit_card, R.string.wizard_payment_method_webpay, R.string.wizard_payment_method_webpay_subtitle, R.string.wizard_payment_method_webpay_info));
        items.add(new PaymentMethodItem("paypal_api", R.drawable.paypal, R.string.wizard_payment_method_paypal, R.string.wizard_payment_method_paypal_subtitle, R.string.wizard_payment_method_paypal_info));
        methodsAdapter = new PaymentMethodsAdapter(getContext(), R.layout.payment_method_item, items, this);
        // The adapter must be set before selectMethod, which reads the selection from
        // methodsAdapter.
        methodsList.setAdapter(methodsAdapter);

        // Muestra la información del método seleccionado
        selectMethod();
    }

    /**
     * Muestra u oculta el indicador de progreso.
     *
     * @param b Visibilidad del indicador.
     */
    @Override
    public void visibleProgress(int b) {
        // b is passed straight to setVisibility, so callers use the View visibility constants.
        progressBar.setVisibility(b);
    }

    @Override
    public void onBackstackChanged() {
    }

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void selectMethod() {
        // Runs once from init and again whenever the adapter reports a selection through
        // SelectMethodListener, keeping the label in step with the chosen item.
        PaymentMethodItem item = methodsAdapter.getSelectedMethod();
        paymentMethodLabel.setText(item.getInfoTextRes());
    }

}
