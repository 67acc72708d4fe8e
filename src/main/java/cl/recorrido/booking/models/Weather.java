/*
 * Groups the current conditions with a forecast list, and the list getter creates an empty list
 * when none is set. isComplited is true only when the current conditions are set and the forecast
 * has at least one entry.
 */
package cl.recorrido.booking.models;

import java.util.ArrayList;
import java.util.List;

public class Weather {

    private WeatherNow now;

    private List<WeatherForecast> forecast;

    public Weather() {
    }

    public WeatherNow getNow() {
        return now;
    }

    public void setNow(WeatherNow now) {
        this.now = now;
    }

    public List<WeatherForecast> getForecast() {
        if( forecast == null ){
            forecast = new ArrayList<WeatherForecast>();
        }
        return forecast;
    }

    public void setForecast(List<WeatherForecast> forecast) {
        this.forecast = forecast;
    }

    public boolean isComplited() {
        return getNow() != null && !getForecast().isEmpty();
    }
}
