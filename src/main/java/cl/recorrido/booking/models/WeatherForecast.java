package cl.recorrido.booking.models;

public class WeatherForecast implements DataModel {

    private String code;

    /**
     * Starts with yyyy-MM-dd.
     */
    private String date;

    private float high;

    public String getDate() {
        return date;
    }

    public int getHighRounded() {
        return Math.round(high);
    }

    /**
     * Same rule as WeatherNow: hyphens become underscores to form a resource name.
     */
    public String getResCode() {
        return code.replace("-", "_");
    }
}
