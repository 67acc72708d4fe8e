/*
 * Plain holder for one bus terminal's id, address and map URL, each null until its setter runs;
 * CityTerminals keeps a list of these and returns their ids from getBusTerminalsName.
 */
package cl.recorrido.booking.models.help;

public class BusTerminal {

    private String terminalId;
    private String terminalAddress;
    private String terminalMapUrl;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalAddress() {
        return terminalAddress;
    }

    public void setTerminalAddress(String terminalAddress) {
        this.terminalAddress = terminalAddress;
    }

    public String getTerminalMapUrl() {
        return terminalMapUrl;
    }

    public void setTerminalMapUrl(String terminalMapUrl) {
        this.terminalMapUrl = terminalMapUrl;
    }
}
