/*
 * Contact screen that shows the support mail address and phone number. The phone row opens the
 * dialer only on devices with a phone radio. The mail action starts an email app, or shows an
 * error when no app can handle it.
 */
package cl.recorrido.booking.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.util.ui.CustomTextView;

public class ContactFragment extends BaseFragment {

    private static String MAIL_ADDRESS = "help@support.example";
    private static String PHONE = "+00 0 0000 0000";
    /**
     * Built once from MAIL_ADDRESS when the class loads, so reassigning MAIL_ADDRESS later does
     * not change this array.
     */
    private static String[] MAIL_ADDRESS_ARRAY = new String[]{MAIL_ADDRESS};

    CustomTextView mailText;

    CustomTextView contactPhoneText;

    RelativeLayout contactPhone;

    /**
     * Needs mailText, contactPhoneText and contactPhone to be bound before it is called.
     */
    public void init(){
        mailText.setText(this.getResources().getString(R.string.contact_mail) + " " + MAIL_ADDRESS);
        contactPhoneText.setText(PHONE);

        //Check whether the device has a phone radio
        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            //Can make phone calls
            contactPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri numberUri = Uri.parse("tel:" + PHONE);
                    // ACTION_DIAL only fills the number into the dialer; the user still has to
                    // place the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, numberUri);
                    startActivity(dialIntent);
                }
            });
        }else{
            contactPhone.setClickable(false);
        }
    }

    public void composeEmail(){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_EMAIL, MAIL_ADDRESS_ARRAY);
        // Checking resolveActivity first means an intent that no app can handle is never started.
        if (emailIntent.resolveActivity(getBaseActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
        else{
            showError(getResources().getString(R.string.contact_no_email));
        }
    }

    @Override
    public boolean isDrawerUsed(){ return true;}
}
