/*
 * Signs a user in against the booking API with email and password, as a guest, or with a social
 * network access token, and then turns that session into an API access token through an OAuth
 * authorization-code exchange. doLogin and doSocialNetworkLogin drive the flow. They record
 * whether the session is registered, call the matching login endpoint, and on success call
 * acquireAPIAccessToken, which runs authorize and then loadToken. loadToken hands the access token
 * to the shared RecorridoAPIService. When the flow fails, the matching logout endpoint is called
 * and the registered flag is reset, so callers read the outcome from the returned Token's status.
 */
package cl.recorrido.booking.search.service;

import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.booking.GuestUser;
import cl.recorrido.booking.models.booking.GuestUserLogout;
import cl.recorrido.booking.models.booking.Login;
import cl.recorrido.booking.models.booking.Logout;
import cl.recorrido.booking.models.booking.OauthCredential;
import cl.recorrido.booking.models.booking.SocialNetworkLogin;
import cl.recorrido.booking.models.booking.Token;
import cl.recorrido.booking.service.APIFormParam;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.settings.AppEnvironmentSettingsSrv;

import com.facebook.login.LoginManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class AuthentificationSetvice {

    @Bean
    public RecorridoAPIService apiService;

    @Bean
    public AppEnvironmentSettingsSrv appEnvironmentSettingsSrv;

    /**
     * Result of the last password login or successful social login; logout clears it only when a
     * social provider is set.
     */
    public Login loginModel;

    /**
     * Provider name of the current social session, null otherwise; doSocialNetworkSignOut reads it
     * to decide whether to sign out of the Facebook SDK.
     */
    public String socialProviderId = null;

    /**
     * True for a password or social session, false for a guest one; decides which logout endpoint
     * doLogout calls.
     */
    private boolean isRegisteredUserSession;
    public Token doLogin(String username, String password) {

        BaseDataModel authentificationResult;
        Token acquireAPIAccessToken = new Token();

        // A non-empty username selects the password login; null or empty, as passed by
        // doGuestLogin, selects the guest login.
        boolean isUserLoggedIn = Strings.notEmpty(username);
        setRegisteredUserSession(isUserLoggedIn);

        if (this.isRegisteredUserSession()) {

            authentificationResult = login(username, password);
            // Only this branch stores loginModel; a guest login leaves the previous value in
            // place.
            loginModel = (Login) authentificationResult;

        } else {

            authentificationResult = guestLogin();
        }

        APICallStatus status = authentificationResult.getStatus();

        if (status.isSuccessful()) {
            acquireAPIAccessToken = acquireAPIAccessToken();
        }
        else {
            // Copying the failed status lets the caller see why login failed, and no token request
            // is made.
            acquireAPIAccessToken.setStatus(status);
        }

        // Covers both a failed login and a failed token exchange; the logout endpoint is chosen
        // from the flag before the flag is cleared.
        if (!acquireAPIAccessToken.getStatus().isSuccessful()) {

            doLogout(this.isRegisteredUserSession);
            this.setRegisteredUserSession(false);
        }
        return acquireAPIAccessToken;
    }

    public Token doSocialNetworkLogin(String provider, String accessToken) {

        Token acquireAPIAccessToken = new Token();
        // Set before the request so that, on failure, doLogout below calls the registered logout
        // endpoint.
        this.setRegisteredUserSession(true);
        this.socialProviderId = provider;

        Login login = loginSocialNetwork(provider, accessToken);

        APICallStatus status = login.getStatus();

        if (status.isSuccessful()) {
            acquireAPIAccessToken = acquireAPIAccessToken();
            // loginModel is replaced whenever the social login itself succeeded, even if the token
            // exchange then fails.
            loginModel = login;
        }
        else {
            acquireAPIAccessToken.setStatus(status);
        }

        // Only the social login status decides the cleanup; a failed token exchange is returned in
        // the Token but triggers no sign-out.
        if (!login.getStatus().isSuccessful()) {
            doSocialNetworkSignOut();
            doLogout(this.isRegisteredUserSession);
            this.setRegisteredUserSession(false);
            this.socialProviderId = null;
        }
        return acquireAPIAccessToken;
    }

    public void doSocialNetworkSignOut() {

        // The emptiness check runs before equals, and only the "facebook" provider triggers the
        // Facebook SDK logout.
        if (Strings.notEmpty(socialProviderId) && socialProviderId.equals("facebook")) {
            LoginManager.getInstance().logOut();
        }
    }

    public Token doGuestLogin() {
        return doLogin(null, null);
    }

    public Login login(String username, String password) {

        APIParamsHelper params = new APIParamsHelper()
                .addFormParam("user[email]", username)
                .addFormParam("user[password]", password);

         return apiService.doPost(Login.class, params.getParamsArray());
    }

    public Logout logout() {

        Logout status = apiService.doDelete(Logout.class, null);
        // The delete request is sent either way; only a social session also clears the cached
        // login model and provider.
        if(Strings.notEmpty(socialProviderId)) {
            loginModel = null;
            socialProviderId = null;
        }
        return status;
    }

    public GuestUser guestLogin() {
        return apiService.doPost(GuestUser.class);
    }

    public GuestUserLogout guestLogout() {
        return apiService.doDelete(GuestUserLogout.class, null);
    }

    public Login loginSocialNetwork(String provider, String token) {

        APIFormParam accessTokenParam = new APIFormParam("access_token", token);
        // The provider goes into the request path and the social access token into the form body.
        return apiService.doPost(SocialNetworkLogin.class, new String[]{provider}, accessTokenParam);
    }

    public OauthCredential authorize(String clientId, String redirectUri) {

        APIParamsHelper params = new APIParamsHelper()
                .addFormParam("client_id", clientId)
                .addFormParam("redirect_uri", redirectUri)
                .addFormParam("response_type", "code");

        // First OAuth step: response_type=code asks the API for an authorization code, which
        // loadToken then exchanges.
        return apiService.doPost(OauthCredential.class, params.getParamsArray());
    }

    public Token loadToken(String code, String clientId, String clientSecret, String redirectUri) {

        APIParamsHelper params = new APIParamsHelper()
                .addFormParam("code", code)
                .addFormParam("client_id", clientId)
                .addFormParam("client_secret", clientSecret)
                .addFormParam("redirect_uri", redirectUri)
                .addFormParam("grant_type", "authorization_code");

        Token tokenApi = apiService.doPost(Token.class, params.getParamsArray());
        // Installs the returned access token on the shared API service so that later requests
        // carry it; this happens whatever the response status.
        apiService.setAccessToken(tokenApi.getAccessToken());
        return tokenApi;
    }

    public boolean isRegisteredUserSession() {
        return isRegisteredUserSession;
    }

    public void setRegisteredUserSession(boolean isRegisteredUserSession) {

        this.isRegisteredUserSession = isRegisteredUserSession;
    }

    /**
     * Runs authorize with the client id and redirect URI from the environment settings, then
     * exchanges the code using the client secret; a failed authorize returns an empty Token
     * carrying that status.
     */
    private Token acquireAPIAccessToken() {

        Token apiToken = new Token();
        String clientId = appEnvironmentSettingsSrv.getClientId();
        String redirectUrl = appEnvironmentSettingsSrv.getRedirectUri();

        OauthCredential oa =  this.authorize(clientId, redirectUrl);
        APICallStatus status = oa.getStatus();

        if (status.isSuccessful()) {

            String code = oa.getCode();
            apiToken = this.loadToken(code,
                    clientId, appEnvironmentSettingsSrv.getClientSecret(), redirectUrl);
        }
        else {
            apiToken.setStatus(status);
        }

        return apiToken;
    }

    /**
     * Picks the registered or the guest logout endpoint; callers in this class ignore the returned
     * status.
     */
    private BaseDataModel doLogout(boolean userIsLoggedIn) {

        BaseDataModel status;
        if (userIsLoggedIn) {
            status = this.logout();
        } else {
            status = this.guestLogout();
        }

        return status;
    }

    public String getSocialProviderId() {
        return socialProviderId;
    }
}
