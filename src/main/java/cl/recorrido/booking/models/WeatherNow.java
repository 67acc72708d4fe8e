/*
 * Holds a condition code and a float temperature for the current weather.
 */
package cl.recorrido.booking.models;

public class WeatherNow implements DataModel{

    private String code;
    private float temp;
    
    public WeatherNow() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }
    
    public int getTempRounded(){
        return Math.round(getTemp());
    }
    
    /**
     * Replaces every hyphen with an underscore, so "a-b-c" becomes "a_b_c". Throws
     * NullPointerException when code is unset.
     */
    public String getResCode(){
        return code.replace("-", "_");
    }
}
