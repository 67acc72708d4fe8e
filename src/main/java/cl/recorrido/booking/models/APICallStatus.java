package cl.recorrido.booking.models;

import java.net.HttpURLConnection;

/**
 * Outcome of an API call. Error bodies are parsed into it ({"error": ..., "message": ...}) and the
 * service then sets the HTTP code. A fresh status counts as successful.
 */
public class APICallStatus {

    private String error;

    private String message;

    private int responseCode = HttpURLConnection.HTTP_OK;

    /**
     * True for 2xx codes only, so a status built for an error or a failed connection (code 0) is
     * never successful.
     */
    public boolean isSuccessful() {
        return responseCode >= 200 && responseCode < 300;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
