package cl.recorrido.booking.util.settings;

/**
 * Where the API is and how the app signs in to it. Each value is the setting of the same name in
 * SettingSrv, or else the string resource of that name (res/values/settings.xml).
 */
public class AppEnvironmentSettingsSrv {

    public static final String API_BASE_URL = "api_base_url";
    public static final String API_LOGIN = "api_login";
    public static final String API_PASSWORD = "api_password";
    public static final String API_CLIENT_ID = "api_client_id";
    public static final String API_CLIENT_SECRET = "api_client_secret";
    public static final String API_REDIRECT_URI = "api_redirect_uri";

    public SettingSrv settingSrv;

    public String apiBaseUrl;
    public String apiLogin;
    public String apiPassword;
    public String apiClientId;
    public String apiClientSecret;
    public String apiRedirectUri;

    /**
     * The server address without a trailing slash, e.g. "http://localhost:8089".
     */
    public String getBaseUrl() {
        String baseUrl = settingSrv.get(API_BASE_URL, apiBaseUrl);
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }

    /**
     * A format string taking the API version and the language, e.g. ".../api/v2/es".
     */
    public String getApiUrl() {
        return getBaseUrl() + "/api/%s/%s";
    }

    /**
     * A path outside the versioned API, e.g. the OAuth endpoints.
     */
    public String resolveDirectUrl(String path) {
        return getBaseUrl() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    public String getApiLogin() {
        return settingSrv.get(API_LOGIN, apiLogin);
    }

    public String getApiPassword() {
        return settingSrv.get(API_PASSWORD, apiPassword);
    }

    public String getClientId() {
        return settingSrv.get(API_CLIENT_ID, apiClientId);
    }

    public String getClientSecret() {
        return settingSrv.get(API_CLIENT_SECRET, apiClientSecret);
    }

    public String getRedirectUri() {
        return settingSrv.get(API_REDIRECT_URI, apiRedirectUri);
    }
}
