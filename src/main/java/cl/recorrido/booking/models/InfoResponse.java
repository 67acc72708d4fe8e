/*
 * Deprecated wrapper on the same infos.json path as Infos; it nests one Infos whose getter creates
 * and stores an empty instance when none was set.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

@APICall("infos.json")
@Deprecated
public class InfoResponse extends BaseDataModel implements DataModel {

    private Infos info;


    public Infos getInfo() {
        if (info == null) {
            info = new Infos();
        }
        return info;
    }

    public void setInfo(Infos info) {
        this.info = info;
    }


}
