/*
 * Holds one entry for the two-level cancellation list: a top-level string returned by getData, and
 * a child list returned by getChildren.
 */
package cl.recorrido.booking.cancellation;

import cl.recorrido.booking.util.ui.TwoLevelExpandableAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * This class represent cancellation data.
 */
public class Cancellation implements TwoLevelExpandableAdapter.DataSet<String, String> {

    private List<String> childs;
    private String data;

    public Cancellation(String data, String child){
        setData(data);
        // Arrays.asList makes a fixed-size list with exactly one element, so each entry built here
        // has one child, even when that child is an empty string.
        setChilds(Arrays.asList(child));
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public List<String> getChildren() {
        return childs;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setChilds(List<String> childs) {
        this.childs = childs;
    }
}
