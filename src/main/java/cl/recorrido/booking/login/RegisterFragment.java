/*
 * Drives the registration screen. register() checks the form and only then calls doRegister, which
 * posts name, last name, email and password to the API. On success it replaces this screen with
 * the login screen and shows the confirmation text there; on failure it shows the server's
 * message. Navigation creates the underscore subclasses so the new screens get their views bound.
 */
package cl.recorrido.booking.login;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.RegisterUser;
import cl.recorrido.booking.service.APIParamsHelper;

public class RegisterFragment extends LoginBaseFragment
{

    public EditText registerName;
    public EditText registerLastName;
    public EditText registerEmail;
    public EditText registerPassword;

    public String textConfirmMail;

    public void register()
    {
        if(validForm())
        {
            doRegister();
        }
    }

    public void goLogin()
    {
        replaceFragment(new LoginFragment_());
    }

    public void forgotPassword()
    {
        replaceFragment(new ForgotPasswordFragment_());
    }

    public void doRegister()
    {
        visibleProgress(true);
        APIParamsHelper paramsHelper = new APIParamsHelper()
                .addFormParam( RegisterUser.FORM_PARAM_NAME, registerName.getText().toString())
                .addFormParam( RegisterUser.FORM_PARAM_LASTNAME, registerLastName.getText().toString())
                .addFormParam( RegisterUser.FORM_PARAM_MAIL, registerEmail.getText().toString())
                .addFormParam(RegisterUser.FORM_PARAM_PASSWORD, registerPassword.getText().toString());

        // This call waits for the API result, and its status picks the branch. In
        // RegisterFragment_ the whole method runs on a background thread, so the wait does not
        // block the UI.
        APICallStatus callStatus = apiService.doPost(RegisterUser.class, paramsHelper.getParamsArray()).getStatus();
        visibleProgress(false);
        if (!callStatus.isSuccessful())
        {
            showDialog(callStatus.getMessage(), R.string.action_accept);

        } else {
            BaseFragment next = getNextFragment();
            replaceFragment(next);
            // The confirmation dialog is shown through the new screen, not this one.
            next.showDialog(textConfirmMail, R.string.action_accept);
        }
    }

    public boolean validForm()
    {
        boolean isValid = true;

        registerEmail.setText(registerEmail.getText().toString().trim());
        if( TextUtils.isEmpty(registerEmail.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(registerEmail.getText().toString()).matches())
        {
            showDialog(textInvalidMail, R.string.action_accept);
            isValid = false;
        }
        // Both checks always run, so a bad email and a blank password give two dialogs. The
        // password is trimmed only for this test: "  " fails, but " x " is sent with its spaces.
        if (TextUtils.isEmpty(registerPassword.getText().toString().trim()))
        {
            showDialog(textInvalidPassword, R.string.action_accept);
            isValid = false;
        }

        return isValid;
    }

    public BaseFragment getNextFragment()
    {
        return new LoginFragment_();
    }
}
