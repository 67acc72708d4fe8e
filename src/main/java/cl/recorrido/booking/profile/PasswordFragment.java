/*
 * Change-password screen. The toolbar save action validates the three fields and sends the current
 * and new passwords as PUT form parameters through apiService. On success it writes the new
 * password under the "password" preference; otherwise it shows the server's message.
 * PasswordFragment_ assigns the fields and strings, runs savePassword off the main thread and
 * posts dialog and progress calls back to it.
 */
package cl.recorrido.booking.profile;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.PasswordChange;
import cl.recorrido.booking.service.APIParamsHelper;

public class PasswordFragment extends BaseFragment {

    EditText passwordCurrent;

    EditText passwordNew;

    EditText passwordNewConfirm;

    FrameLayout progressBar;

    // String resources
    String title;

    String passwordEmpty;

    String passwordMismatch;


    /**
     * Needs title and toolbar already assigned, so it runs after view binding; option_save is the
     * only item handled, and any other item returns false.
     */
    public void init() {
        initToolbar(title);
        toolbar.inflateMenu(R.menu.password_change_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.option_save:
                        savePassword();
                        return true;
                }
                return false;
            }
        });
    }


    /**
     * The two checks run independently, so one input can raise two dialogs: current "x", new empty
     * and confirm "abc" fails both and returns false.
     */
    public boolean validForm() {
        boolean isValid = true;

        if (TextUtils.isEmpty(passwordCurrent.getText().toString())
                || TextUtils.isEmpty(passwordNew.getText().toString())
                || TextUtils.isEmpty(passwordNewConfirm.getText().toString())) {
            showDialog(passwordEmpty, R.string.action_accept);
            isValid = false;
        }

        if (!passwordNew.getText().toString().equals(passwordNewConfirm.getText().toString())) {
            showDialog(passwordMismatch, R.string.action_accept);
            isValid = false;
        }

        return isValid;
    }


    public void savePassword() {
        if (validForm()) {
            visibleProgress(true);
            PasswordChange passwordChange = null;
            APICallStatus apiCallStatus = null;
            String currentPassword = passwordCurrent.getText().toString();
            String newPassword = passwordNew.getText().toString();

            APIParamsHelper apiParamsHelper = new APIParamsHelper()
                    .addFormParam("user[current_password]", currentPassword)
                    .addFormParam("user[password]", newPassword);

            // The status on the returned model decides between storing the password and showing
            // its message.
            passwordChange = (PasswordChange) apiService.doPut(PasswordChange.class, apiParamsHelper.getParamsArray());
            apiCallStatus = passwordChange.getStatus();

            if(apiCallStatus.isSuccessful()){
                SharedPreferences sharedPreferences = RecorridoApp.getPreferences();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("password", newPassword);
                editor.apply();
            } else {
                showDialog(apiCallStatus.getMessage(), R.string.action_accept);
            }
            // Reached after both success and failure, so the progress overlay is hidden either
            // way.
            visibleProgress(false);
        }
    }

    /**
     * Skips the change while the fragment is not visible, so the overlay is not touched once the
     * fragment is off screen.
     */
    protected void visibleProgress(boolean enabled) {
        if (isVisible()) {
            progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}
