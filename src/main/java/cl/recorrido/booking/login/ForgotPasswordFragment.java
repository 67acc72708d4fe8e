/*
 * Runs the password-reset form: send validates the typed email, posts it to the API and answers
 * every outcome with a dialog; accepting the success dialog pops back to this fragment's backstack
 * point.
 */
package cl.recorrido.booking.login;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.ForgetPassword;
import cl.recorrido.booking.service.APIParamsHelper;

public class ForgotPasswordFragment extends LoginBaseFragment {

    EditText registerEmail;

    String textUnknownEmail, titleInvalidMail, titleInstructionsSent, textInstructionsSent, textInvalidMail;

    @Override
    public String getFragmentBackstack() {
        return BACKSTACK_NULL;
    }

    public void send() {
        restorePswd();
    }

    /**
     * Both checks must pass before any request: a blank field, or one failing the platform email
     * pattern such as "user@", goes straight to the invalid-mail dialog.
     */
    protected void restorePswd() {
        if (!TextUtils.isEmpty(registerEmail.getText().toString()) &&
                Patterns.EMAIL_ADDRESS.matcher(registerEmail.getText().toString()).matches()) {
            visibleProgress(true);
            // doPost returns the response directly, so this call blocks the calling thread until
            // the server answers.
            BaseDataModel response = apiService
                    .doPost(ForgetPassword.class, new APIParamsHelper()
                            .addFormParam("user[email]", registerEmail.getText().toString()).getParamsArray());
            APICallStatus status = response.getStatus();
            visibleProgress(false);
            if (!status.isSuccessful()) {
                // The validation_failed error code is read as an unknown address; any other
                // failure shows the server's own message.
                if ("validation_failed".equals(status.getError())) {
                    showDialog(textUnknownEmail, titleInvalidMail,
                            R.string.action_accept, null);
                } else
                    showDialog(status.getMessage(), R.string.action_accept);
            } else {
                showDialog(textInstructionsSent, titleInstructionsSent,
                        R.string.action_accept, (dialog, which) -> back());
            }
        } else {
            showDialog(textInvalidMail, titleInvalidMail, R.string.action_accept, null);
        }
    }

    private void back() {
        getBaseActivity().popFragmentsToPoint(getBackstackPoint());
    }
}
