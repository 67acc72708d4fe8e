/*
 * Holder for one child row: up to two text lines and a link, any of which may be null. It also
 * carries the group type, which GenericDataSubItem uses to style the row and to decide what
 * tapping the link does.
 */
package cl.recorrido.booking.help.topics.ui;

public class GenericSubData {

    public String info;

    public String info1;

    public String link;

    private int type;

    public GenericSubData() {

    }

    public GenericSubData(String info, String info1, String link, int type) {
        this.info = info;
        this.info1 = info1;
        this.link = link;
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public String getInfo1() {
        return info1;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }
}
