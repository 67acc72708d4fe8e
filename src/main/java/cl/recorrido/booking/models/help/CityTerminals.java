/*
 * Groups a city's name and id with its bus terminals and gives the city name through NameOwner.
 * The terminal list is created on first read, so neither getter here returns a null list.
 */
package cl.recorrido.booking.models.help;

import cl.recorrido.booking.models.NameOwner;

import java.util.ArrayList;
import java.util.List;

public class CityTerminals implements NameOwner{

    private String cityName;
    private String cityId;

    private List<BusTerminal> busTerminals;

    //Get and Set
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * When no list was set, or null was set, creates and keeps an empty one, so callers can add to
     * the returned list directly.
     */
    public List<BusTerminal> getBusTerminals() {
        if(busTerminals == null) {
            busTerminals = new ArrayList<BusTerminal>();
        }
        return busTerminals;
    }

    public void setBusTerminals(List<BusTerminal> busTerminals) {
        this.busTerminals = busTerminals;
    }

    //interfaces

    /**
     * @return the cityName
     */
    @Override
    public String getName() {
        return getCityName();
    }

    /**
     * Builds a new list of terminal ids in list order, not addresses; a city with no terminals
     * gives an empty list.
     */
    public List<String> getBusTerminalsName() {
        List<String> busTerminalsName = new ArrayList<String>();
        for (BusTerminal busTerminal : getBusTerminals()) {
            busTerminalsName.add(busTerminal.getTerminalId());
        }
        return busTerminalsName;
    }

}
