/*
 * Hosts the help section. On creation it marks the help drawer item active, sets the action bar
 * title and shows HelpFragment_. Most public methods take the clicked View as their only parameter
 * and find their fields relative to it. sendQuestion validates the contact form, and sending posts
 * it synchronously through HelpService, then clears the form or shows the error. The login
 * launched by initSesion or registration returns through onActivityResult, which refreshes tickets
 * when the active fragment is a ResendTicketFragment.
 */
package cl.recorrido.booking.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.NavigateToSearchAct;
import cl.recorrido.booking.help.topics.resend.ResendTicketFragment;
import cl.recorrido.booking.login.LoginAct_;
import cl.recorrido.booking.models.help.Contacts;
import cl.recorrido.booking.navdrawer.NavDrawerItem;
import cl.recorrido.booking.service.HelpService;
import cl.recorrido.booking.util.ProgressVisibleOwner;
import cl.recorrido.booking.util.ui.Validator;

@NavigateToSearchAct
public class HelpAct extends BaseActivity implements ProgressVisibleOwner {

    public static final String EXTRA_SHOW_HELP_SECTION = "extraShowHelpSection";

    String actionBarTitle;

    public HelpService helpService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerItemState(NAV_HELP, NavDrawerItem.ACTIVE);
        setActionbarTitle(actionBarTitle);
        replaceFragment(new HelpFragment_());
    }

    /**
     * Takes a View visibility constant. It prefers a progress_bar found in the current view
     * hierarchy and falls back to the activity's own progressLayout.
     */
    public void visibleProgress(int state) {
        View resultsLayout = findViewById(R.id.progress_bar);
        if (resultsLayout != null) {
            resultsLayout.setVisibility(state);
        } else {
            progressLayout.setVisibility(state);
        }
    }

    public void sendQuestion(View clicked) {
        // The form fields must be siblings of the clicked view under the same parent.
        View view = (View) clicked.getParent();
        EditText subject = (EditText) view.findViewById(R.id.subject);
        EditText message = (EditText) view.findViewById(R.id.message);
        EditText customerName = (EditText) view.findViewById(R.id.customer_name);
        EditText customerMail = (EditText) view.findViewById(R.id.email);
        EditText customerPhone = (EditText) view.findViewById(R.id.phone);

        // Each validateEditText call is the left operand of &&, so every field is validated even
        // after an earlier one fails. For example, an empty name and a bad email are both checked
        // and marked. The phone field is not validated.
        boolean validEmail = Validator.validateEditText(customerMail);
        boolean customer = Validator.validateEditText(customerName) && validEmail;
        boolean subjec = Validator.validateEditText(subject) && customer;
        boolean isAllFieldsValid = Validator.validateEditText(message) && subjec;

        if (isAllFieldsValid) {
            sending(customerMail.getText().toString(),
                    customerName.getText().toString(),
                    message.getText().toString(),
                    subject.getText().toString(),
                    customerPhone.getText().toString()
            );
        }
    }

    /**
     * HelpService is called on the current thread. The progress view is shown before the call and
     * hidden after either outcome.
     */
    public void sending(String customerMail, String customerName, String message, String subject, String customerPhone) {
        visibleProgress(View.VISIBLE);

        Contacts contacts = helpService.sendContacts(customerMail, customerName, message, subject, customerPhone);
        if (contacts.hasError()) {
            showError(contacts.getStatus().getMessage());
        } else {
            clearContactsText();
            showDialog(R.string.help_message_has_been_send_msg, R.string.action_ok);
        }
        visibleProgress(View.GONE);
    }

    public void clearContactsText() {
        // Does nothing if the question form is not in the current layout.
        View view = findViewById(R.id.ask_question_cell);
        if (view != null) {

            EditText subject = (EditText) view.findViewById(R.id.subject);
            EditText message = (EditText) view.findViewById(R.id.message);
            EditText customerName = (EditText) view.findViewById(R.id.customer_name);
            EditText customerMail = (EditText) view.findViewById(R.id.email);
            EditText customerPhone = (EditText) view.findViewById(R.id.phone);

            customerMail.getText().clear();
            customerName.getText().clear();
            message.getText().clear();
            subject.getText().clear();
            customerPhone.getText().clear();

        }
    }

    public void callPhone(View clicked) {
        callPhoneNumber("+56 2 5550 0100");
    }

    /**
     * Dials only on devices with a phone radio. ACTION_DIAL opens the dialer with the number
     * filled in and does not place the call.
     */
    public void callPhoneNumber(String phoneNumber) {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            Uri number = Uri.parse("tel:" + phoneNumber);
            Intent dial = new Intent(Intent.ACTION_DIAL, number);
            startActivity(dial);
        }
    }

    public void sendEmail(View clicked) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@support.example", null));
        // Without this check, startActivity would throw ActivityNotFoundException when no mail app
        // is installed; an error message is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            showError(getResources().getString(R.string.contact_no_email));
        }
    }

    /**
     * Toggles the sibling that directly follows the clicked view, so the clicked view must not be
     * the last child of its parent.
     */
    public void showAnotherAnswer(View clicked) {
        ViewGroup vg = (ViewGroup) clicked.getParent();
        int nextIndex = vg.indexOfChild(clicked) + 1;
        View next = vg.getChildAt(nextIndex);
        next.setVisibility(next.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void initSesion(View view) {
        openLoginAct(Boolean.FALSE);
    }

    public void registration(View view) {
        openLoginAct(Boolean.TRUE);
    }

    /**
     * Passes the flag under the key "isItToRegister": initSesion sends false and registration
     * sends true.
     */
    private void openLoginAct(boolean isItToRegister) {
        Intent login = new Intent(this, LoginAct_.class);
        login.putExtra("isItToRegister", isItToRegister);
        // request code checked in onActivityResult
        startActivityForResult(login, 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login, only a ResendTicketFragment registered under the
        // ACTIVE_FRAGMENT tag is refreshed; any other result or fragment is ignored.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment activeFragment = fm.findFragmentByTag("ACTIVE_FRAGMENT");

            if (activeFragment instanceof ResendTicketFragment) {
                ((ResendTicketFragment) activeFragment).updateTickets();
            }
        }
    }
}
