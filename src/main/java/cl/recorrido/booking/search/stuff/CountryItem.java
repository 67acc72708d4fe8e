/*
 * Plain holder pairing a drawable resource id for a country's image with the country's name, each
 * exposed through a getter and setter.
 */
package cl.recorrido.booking.search.stuff;

public class CountryItem {
    private int imgRes;
    private String country;

    public CountryItem(int imgRes, String country) {
        this.imgRes = imgRes;
        this.country = country;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

}
