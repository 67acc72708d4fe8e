/*
 * One top-level entry of the expandable help list: the name shown in the row and the child entries
 * beneath it. A type constant lets GenericListAdapter and GenericDataSubItem choose how the
 * children are built and shown.
 */
package cl.recorrido.booking.help.topics.ui;

import cl.recorrido.booking.util.ui.TwoLevelExpandableAdapter;

import java.util.List;

public class GenericDataSet implements TwoLevelExpandableAdapter.DataSet<String, GenericSubData> {

    /**
     * Type values: change policies put the policy text in info, bus stops put a phone number in
     * link, and terminals use all three child fields.
     */
    public static final int CHANGE_POLICY_TYPE = 0;

    public static final int BUS_STOP_TYPE = 1;

    public static final int TERMINALS_TYPE = 2;

    private int type = CHANGE_POLICY_TYPE;

    private String name;
    private List<GenericSubData> childs;

    public GenericDataSet(String data, List<GenericSubData> childs, int type) {
        this.name = data;
        this.childs = childs;
        this.type = type;
    }

    @Override
    public String getData() {
        return name;
    }

    @Override
    public List<GenericSubData> getChildren() {
        return childs;
    }

    public int getType() {
        return type;
    }
}
