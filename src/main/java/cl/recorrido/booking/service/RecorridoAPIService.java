/*
 * Sends HTTP requests to the booking API and turns each response into a model object, taking the
 * endpoint, auth, session and URL options from the model class's APICall annotation. The typed
 * doGet, doPost, doPut and doDelete overloads all funnel into doRequestForObject. It splits the
 * parameters into query and body lists, builds the address with prepareApiUrl, sets headers and
 * basic auth, and writes a form body for POST and PUT. It then parses JSON success bodies, or
 * turns error bodies into an APICallStatus through handleAPIError. The instance keeps an access
 * token for calls that need one and a session flag that decides when cookies are sent and stored.
 * The static settings service must be assigned before any URL is built.
 */
package cl.recorrido.booking.service;

import android.util.Base64;
import android.util.Log;

import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.booking.OauthCredential;
import cl.recorrido.booking.models.booking.Token;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.AppEnvironmentSettingsSrv;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Main API service used for communications with Recorrido API
 *
 */
public class RecorridoAPIService {

    private static final String LOG_TAG = RecorridoAPIService.class.getName();

    /**
     * HttpURLConnection has no constant for 422, so it is declared here for
     * resolveErrorMessageForCode.
     */
    public static final int HTTP_UNPROCESSABLE_ENTITY = 422;

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    /**
     * Static, so it is shared by every instance; prepareApiUrl and doRequestForObject dereference
     * it without a null check.
     */
    public static AppEnvironmentSettingsSrv appEnvironmentSettingsSrv;

    /**
     * Added as the access_token query parameter on each call whose annotation sets
     * accessTokenRequired, whatever its value, including null.
     */
    private String accessToken;
    /**
     * Epoch milliseconds set by the caller and read only by getRemainingBookingTime.
     */
    private long bookingSessionStart;
    /**
     * Set by successful calls annotated startSession or endSession; while true, cookies are sent
     * on sessionRequired calls and stored after each successful response.
     */
    private boolean sessionActive = false;

    CookieManager cookieManager = new CookieManager();

    /**
     * Prepares Recorrido API url
     *
     * @param apiUrl  endpoint path
     * @param version values substituted into the endpoint path, or null for no substitution
     * @param params  url params
     * @return full url
     */
    public static String prepareApiUrl(String apiUrl, String[] version, List<APICallParam> params) {
        // Passes isDirectUrl as false, so the path is placed under the versioned base URL.
        return prepareApiUrl(apiUrl, false, version, params);
    }

    /**
     * Prepares full url for performing api call
     *
     * @param apiUrl      endpoint path
     * @param isDirectUrl true if the endpoint is resolved directly instead of under the versioned api url
     * @param version     values substituted into the endpoint path, or null for no substitution
     * @param params      url params
     * @return full url
     */
    public static String prepareApiUrl(String apiUrl, boolean isDirectUrl, String[] version, List<APICallParam> params) {
        boolean firstParam = true;
        StringBuffer url = new StringBuffer();

        if (version != null) {
            // The array supplies format arguments, so a path "bookings/%s/seats" with {"42"}
            // becomes "bookings/42/seats"; with null, any %s stays literal.
            apiUrl = String.format(apiUrl, (Object[]) version);
        }

        if (!isDirectUrl) {
            // The base URL pattern is filled with "v2" and the current language, and a slash is
            // added before the path.
            url.append(String.format(appEnvironmentSettingsSrv.getApiUrl(), "v2", RecorridoApp.currentLanguage)).append("/");
        } else {
            // Direct URLs skip the base and slash; the settings service resolves the whole address
            // from the path.
            apiUrl = appEnvironmentSettingsSrv.resolveDirectUrl(apiUrl);
        }

        url.append(apiUrl);

        // The first parameter opens the query with "?" and later ones add "&"; an empty list
        // leaves no query string. For example, a=1 and b="x y" give "?a=1&b=x+y".
        for (APICallParam param : params) {
            if (firstParam) {
                url.append("?");
                firstParam = false;
            } else {
                url.append("&");
            }
            String name = param.getName();
            String value = param.getValue();
            // If encoding throws, the raw name and value read just above are appended unchanged.
            try {
                name = URLEncoder.encode(param.getName(), "utf-8");
                value = URLEncoder.encode(param.getValue(), "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            url.append(name).append("=").append(value);
        }

        return url.toString();
    }

    public <T extends BaseDataModel> T doGet(Class<T> dataClass, APICallParam... params) {
        return doGet(dataClass, null, params);
    }

    /**
     * Performs data fetch data over loaded object type against specified endpoint. Endpoint is defined through
     * {@link cl.recorrido.booking.annotations.APICall#value()} annotation.
     *
     * @param dataClass data type class name
     * @param version   array of version parameters which will be passed in api endpoint,
     *                  if null value is passed, no value substitution adopted
     * @param params    api params
     * @param <T>       wanted return type
     * @return expected model
     */
    public <T extends BaseDataModel> T doGet(Class<T> dataClass, String[] version, APICallParam... params) {
        // A GET writes no body, so parameters of body type are collected but never sent.
        return doRequestForObject(dataClass, METHOD_GET, version, params);
    }

    public <T extends BaseDataModel> T doPost(Class<T> dataClass, APICallParam... params) {
        return doPost(dataClass, null, params);
    }

    public <T extends BaseDataModel> T doPost(Class<T> dataClass, String[] version, APICallParam... params) {
        return doRequestForObject(dataClass, METHOD_POST, version, params);
    }

    public <T extends BaseDataModel> T doPut(Class<T> dataClass, String[] arguments, APICallParam... params) {
        // The array named arguments fills the endpoint path, as version does in the other
        // overloads.
        return doRequestForObject(dataClass, METHOD_PUT, arguments, params);
    }


    public <T extends BaseDataModel> T doDelete(Class<T> dataClass, String[] version) {
        // Sends no parameters; the query holds only the access token, and only when the annotation
        // requires it.
        return doRequestForObject(dataClass, METHOD_DELETE, version);
    }

    public <T extends BaseDataModel> T doPut(Class<T> dataClass, APICallParam... params) {
        return doPut(dataClass, null, params);
    }

    /**
     * Performs API request using given method and returns wanted model
     *
     * @param dataClass wanted model
     * @param method    HTTP method of request
     * @param version   values substituted into the endpoint path, or null for no substitution
     * @param params    api params
     * @param <T>       wanted return type
     * @return expected model
     */
    public <T extends BaseDataModel> T doRequestForObject(Class<T> dataClass, String method, String[] version, APICallParam... params) {
        // Stays 0 if the failure comes before a response, which resolveErrorMessageForCode maps to
        // "Please retry request again".
        int responseCode = 0;
        long startTime = System.currentTimeMillis();
        // Classes without APICall skip the whole request and get null from the last line.
        if (dataClass.isAnnotationPresent(APICall.class)) {
            T data = null;
            APICall apiCall = dataClass.getAnnotation(APICall.class);
            String apiUrl = apiCall.value();
            List<APICallParam> urlParams = new ArrayList<APICallParam>();
            List<APICallParam> bodyParams = new ArrayList<APICallParam>();
            // Type 1 goes to the query, type 2 to the body; any other type is dropped.
            for (APICallParam param : params) {
                switch (param.getType()) {
                    case 1: // url param
                        urlParams.add(param);
                        break;
                    case 2: // body param
                        bodyParams.add(param);
                        break;
                }
            }
            // if access token is required, pass it as url param
            if (apiCall.accessTokenRequired()) {
                // Added after the caller's parameters, so it appears last in the query.
                urlParams.add(new APIUrlParam("access_token", getAccessToken()));
            }
            final String apiUrlStr = RecorridoAPIService.prepareApiUrl(apiUrl, apiCall.directUrl(), version, urlParams);
            try {
                try {
                    // Created before connecting, so the error paths have an object to attach a
                    // status to.
                    data = dataClass.newInstance();
                    URL apiUrlObj = new URL(apiUrlStr);
                    HttpURLConnection urlConnection = null;
                    if (apiUrlStr.startsWith("https")) {
                        urlConnection = (HttpsURLConnection) apiUrlObj.openConnection();
                    } else {
                        urlConnection = (HttpURLConnection) apiUrlObj.openConnection();
                    }
                    // Cookies are sent only when the annotation requires a session and one is
                    // active.
                    if (apiCall.sessionRequired() && isSessionActive()) {
                        cookieManager.setCookies(urlConnection);
                    }
                    urlConnection.setRequestMethod(method);
                    // apply basic API authentication if necessary
                    if (Strings.notEmpty(appEnvironmentSettingsSrv.getApiLogin()) && Strings.notEmpty(appEnvironmentSettingsSrv.getApiPassword())) {
                        String userCredentials = String.format("%s:%s", appEnvironmentSettingsSrv.getApiLogin(), appEnvironmentSettingsSrv.getApiPassword());
                        String basicAuth = String.format("Basic %s", Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP));
                        // For the OauthCredential and Token models the credentials go in
                        // Proxy-Authorization rather than Authorization.
                        if (dataClass.getName().equals(OauthCredential.class.getName()) || dataClass.getName().equals(Token.class.getName())) {
                            urlConnection.setRequestProperty("Proxy-Authorization", basicAuth);
                        } else {
                            urlConnection.setRequestProperty("Authorization", basicAuth);
                        }
                    }
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    urlConnection.setRequestProperty("Accept-Language", RecorridoApp.currentLanguage);
                    urlConnection.setRequestProperty("Connection", "close");
                    urlConnection.setRequestProperty("X-Requested-With", "Recorrido_Android_App");

                    String filterWithBO = RecorridoApp.getWhitelabelBOId();
                    // The X-Filter-With-BO header is added only when an id is set.
                    if (Strings.notEmpty(filterWithBO)) {
                        urlConnection.setRequestProperty("X-Filter-With-BO", filterWithBO);
                    }

                    StringBuffer bodyContent;
                    // IF POST or PUT request performed, build out body params
                    if (METHOD_POST.equals(method) || METHOD_PUT.equals(method)) {
                        urlConnection.setDoOutput(true);
                        urlConnection.setChunkedStreamingMode(0);
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        bodyContent = new StringBuffer();
                        for (APICallParam param : bodyParams) {
                            if (bodyContent.length() != 0) {
                                bodyContent.append("&");
                            }
                            // Only values are encoded, names are not: name "city" with value "San
                            // José" gives "city=San+Jos%C3%A9".
                            bodyContent.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue(), "utf-8"));
                        }
                        DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(bodyContent.toString());
                        // Closing the writer flushes and closes the output stream, so the whole
                        // body is sent before the response code is read.
                        writer.close();
                    }
                    urlConnection.connect();
                    responseCode = urlConnection.getResponseCode();
                    boolean isGzipEncoded = false;
                    // Decompression is turned on only for an exact "gzip" header value.
                    if (urlConnection.getHeaderField("Content-Encoding") != null && urlConnection.getHeaderField("Content-Encoding").equals("gzip")) {
                        isGzipEncoded = true;
                    }
                    // 204 keeps the fresh empty instance, 200 and 201 parse JSON, and every other
                    // code reads the error stream.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            break;
                        case HttpURLConnection.HTTP_CREATED:
                        case HttpURLConnection.HTTP_OK:
                            // assuming always JSON communication
                            InputStream responseStream = urlConnection.getInputStream();
                            String responseText = getResponseAsString(responseStream, isGzipEncoded);
                            data = Utils.getGsonBuilder().fromJson(responseText, dataClass);
                            // Gson returns null for an empty body, so a fresh instance takes its
                            // place to keep data non-null.
                            if (data == null) {
                                data = dataClass.newInstance();
                            }
                            break;
                        default:
                            // This path returns early, so on failure the session flag and stored
                            // cookies stay as they were.
                            InputStream errorStream = urlConnection.getErrorStream();
                            String response = getResponseAsString(errorStream, isGzipEncoded);
                            APICallStatus errorAPICallStatus = handleAPIError(responseCode, response);
                            data.setStatus(errorAPICallStatus);
                            data.getStatus().setResponseCode(responseCode);
                            return data;
                    }
                    // startSession is checked first, so a class that sets both flags only starts a
                    // session.
                    if (apiCall.startSession()) {
                        setSessionActive(true);
                    } else if (apiCall.endSession()) {
                        setSessionActive(false);
                    }
                    // After endSession clears the flag, that response's cookies are not stored.
                    if (isSessionActive()) {
                        cookieManager.storeCookies(urlConnection);
                    }
                    // Lets callers tell 200, 201 and 204 apart on the returned model.
                    data.getStatus().setResponseCode(responseCode);
                } catch (InstantiationException | IllegalAccessException e) {
                    // model could not be instantiated, null is returned
                }
                // If the model could not be instantiated, data is still null at this point and is
                // returned as is.
                return data;
            } catch (Exception e) {
                // I/O and parsing failures are passed in with the code reached so far (0 before
                // any response) and the exception message as the error text.
                APICallStatus errorStatus = handleAPIError(responseCode, e.getMessage());
                data.setStatus(errorStatus);
                return data;
            }
        }
        return null;
    }


    /**
     * ACCESOR METHODS
     */

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


    public void setBookingSessionStart(long bookingSessionStart) {
        this.bookingSessionStart = bookingSessionStart;
    }

    public long getRemainingBookingTime() {
        // Remaining time is start plus BOOKING_SESSION_TIME minus now, and goes negative after
        // expiry; with a start of 1,000,000 ms, a session time of 600,000 ms and now at 1,500,000
        // ms, 100,000 ms remain.
        return bookingSessionStart + Constants.BOOKING_SESSION_TIME - System.currentTimeMillis();
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    /* PRIVATE METHODS */

    private String getResponseAsString(InputStream responseStream, boolean isGzipEncoded) throws IOException {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            // The decompressor wraps the raw stream before the reader, so lines are read from the
            // decoded bytes.
            if (isGzipEncoded) {
                responseStream = new GZIPInputStream(responseStream);
            }
            reader = new BufferedReader(new InputStreamReader(responseStream));
            String tmpResponse;
            // readLine drops line terminators, so lines are joined with no separator, which leaves
            // JSON content intact.
            while ((tmpResponse = reader.readLine()) != null) {
                response.append(tmpResponse);
            }
        } finally {
            // Closing the reader closes the streams it wraps; the else branch closes the raw
            // stream when building the reader failed.
            if (reader != null) {
                reader.close();
            } else if (responseStream != null) {
                responseStream.close();
            }
        }

        return response.toString();
    }

    private APICallStatus handleAPIError(int responseCode, String errorContent) {
        APICallStatus errorAPICallStatus = new APICallStatus();
        if (Strings.notEmpty(errorContent)) {
            try {
                // A body that parses as APICallStatus JSON replaces the blank status, keeping the
                // server's own error fields.
                errorAPICallStatus = Utils.getGsonBuilder().fromJson(errorContent, APICallStatus.class);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                // When the body is not valid JSON, a fixed "unknown_error" code and a message
                // chosen by HTTP code are used instead.
                errorAPICallStatus.setError("unknown_error");
                errorAPICallStatus.setMessage(resolveErrorMessageForCode(responseCode));
            }
        } else {
            errorAPICallStatus.setMessage(resolveErrorMessageForCode(responseCode));
        }

        // Set last, so the HTTP code overwrites any code the parsed body carried.
        errorAPICallStatus.setResponseCode(responseCode);

        return errorAPICallStatus;
    }

    private String resolveErrorMessageForCode(int responseCode) {
        String message = "Unknown API error";

        // Codes not listed keep the default message; 0 means no response was received.
        switch (responseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                message = "Bad request";
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                message = "API call is unauthorized";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                message = "API resource not found";
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                message = "Internal server error";
                break;
            case 0:
                message = "Please retry request again";
                break;
            case HTTP_UNPROCESSABLE_ENTITY:
                message = "Unprocessable entity";
                break;
            case HttpURLConnection.HTTP_GONE:
                message = "Data is outdated";
        }

        return message;
    }
}
