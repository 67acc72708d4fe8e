/*
 * Drives three login paths into one finish. The e-mail form is checked by validForm and sent by
 * doLogin. The Facebook callback is registered in onCreate and fed through onActivityResult. The
 * Google result arrives in onActivityResult under RC_GOOGLE_SIGN_IN. Facebook and Google both end
 * in doSocialLogin. Each success stores its preference and calls checkLoggedUser, which asks the
 * session service to load the user and is answered through requestComplited. The Google client is
 * built lazily in getGoogleClient and torn down in onPause.
 */
package cl.recorrido.booking.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.booking.Token;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.service.SessionService;
import cl.recorrido.booking.service.SessionService_;
import cl.recorrido.booking.util.ComplitedHandler;
import cl.recorrido.booking.util.settings.SettingSrv;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

/**
 * Login with e-mail and password, Facebook or Google. A successful login stores what the splash
 * reads back to log in again on the next start ("email" and "password", or "social_login" with the
 * provider), loads the user's data and closes the screen.
 */
public class LoginFragment extends LoginBaseFragment implements ComplitedHandler, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Marks the Google sign-in activity result so onActivityResult can tell it apart from other
     * results.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    public EditText loginEmail;
    public EditText loginPassword;

    public AuthentificationSetvice authService;
    public SettingSrv settingSrv;

    /**
     * Initialised when the fragment object is constructed, so the application's onCreate must
     * already have set RecorridoApp's instance.
     */
    private SessionService sessionService = SessionService_.getInstance_(RecorridoApp.getInstance());
    private CallbackManager callbackManager;
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before registering, because onActivityResult forwards every result to this
        // manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                doSocialLogin("facebook", loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only hides the progress; no dialog is shown.
                visibleProgress(false);
            }

            @Override
            public void onError(FacebookException error) {
                visibleProgress(false);
                showError(error.getMessage());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the Google client on every pause; gplusLogin then builds a fresh one through
        // getGoogleClient.
        killGoogleClient();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's manager receives every result and hands its own login results to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed or cancelled Google sign-in does nothing here; gplusLogin shows no
            // progress, so there is none to hide.
            if (result.isSuccess()) {
                doSocialLogin("gplus", result.getSignInAccount().getIdToken());
            }
        }
    }

    public void login() {
        if (validForm()) {
            doLogin();
        }
    }

    public boolean validForm() {
        boolean isValid = true;

        // Writes the trimmed e-mail back into the field, so doLogin reads and stores it without
        // surrounding spaces.
        loginEmail.setText(loginEmail.getText().toString().trim());
        // An empty address fails the first test; an address like "a@b" without a domain suffix
        // fails the pattern.
        if (TextUtils.isEmpty(loginEmail.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(loginEmail.getText().toString()).matches()) {
            showDialog(textInvalidMail, R.string.action_accept);
            isValid = false;
        }
        // The password is only tested trimmed and is sent as typed; both checks always run, so two
        // dialogs can be requested.
        if (TextUtils.isEmpty(loginPassword.getText().toString().trim())) {
            showDialog(textInvalidPassword, R.string.action_accept);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Blocks on the network, so LoginFragment_ runs it on a background thread.
     */
    public void doLogin() {
        // The progress shown here is hidden by loginFailed, by checkLoggedUser for a guest, or by
        // requestComplited.
        visibleProgress(true);
        String email = loginEmail.getText().toString();
        String password = loginPassword.getText().toString();
        Token token = authService.doLogin(email, password);
        if (token.getStatus().isSuccessful()) {
            // apply() writes in the background; the credentials are kept only after the server
            // accepted them.
            SharedPreferences.Editor editor = RecorridoApp.getPreferences().edit();
            editor.putString("email", email);
            editor.putString("password", password);
            editor.apply();
            checkLoggedUser();
        } else {
            loginFailed(token.getStatus());
        }
    }

    /**
     * Logs in with a token of a social network ("facebook" or "gplus", the names the splash reads
     * back). Runs on a background thread like doLogin.
     */
    public void doSocialLogin(String social, String accessToken) {
        visibleProgress(true);
        Token token = authService.doSocialNetworkLogin(social, accessToken);
        if (token.getStatus().isSuccessful()) {
            SharedPreferences.Editor editor = RecorridoApp.getPreferences().edit();
            // Only the provider name is stored, not the token.
            editor.putString("social_login", social);
            editor.apply();
            checkLoggedUser();
        } else {
            loginFailed(token.getStatus());
        }
    }

    /**
     * Once a user (not a guest) is logged in, loads the user's profile, avatar and travelers;
     * requestComplited closes the screen when that is done.
     */
    public void checkLoggedUser() {
        // A guest session hides the progress and leaves the screen open.
        if (authService.isRegisteredUserSession()) {
            sessionService.loadUserData(this);
        } else {
            visibleProgress(false);
        }
    }

    @Override
    public void requestComplited(Object result) {
        // The loaded result is ignored; reaching here means the user data is ready, so the screen
        // closes.
        visibleProgress(false);
        close();
    }

    public void goRegister() {
        replaceFragment(new RegisterFragment_());
    }

    public void forgotPassword() {
        replaceFragment(new ForgotPasswordFragment_());
    }

    public void fbLogin(View view) {
        // Asks Facebook only for the e-mail permission.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    public void gplusLogin(View view) {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(getGoogleClient()), RC_GOOGLE_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void loginFailed(APICallStatus status) {
        visibleProgress(false);
        // Shows the server's message from the failed status.
        showDialog(status.getMessage(), R.string.action_accept);
    }

    private GoogleApiClient getGoogleClient() {
        // Built once and reused until killGoogleClient clears it; enableAutoManage ties its
        // connection to the hosting activity.
        if (googleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .build();

            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        return googleApiClient;
    }

    private void killGoogleClient() {
        // Only a connected client is disconnected and cleared; an unconnected one stays for reuse.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }
}
