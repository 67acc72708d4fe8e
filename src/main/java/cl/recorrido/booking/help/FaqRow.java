package cl.recorrido.booking.help;

/**
 * One row of the FAQ list: a heading (title and its nesting level) or a question with its answer,
 * which can be expanded.
 */
public class FaqRow {

    private String title;
    private int titleLevel;
    private String q;
    private String a;
    private boolean expanded;

    public FaqRow(String title, int titleLevel) {
        this.title = title;
        this.titleLevel = titleLevel;
    }

    public FaqRow(String title) {
        this.title = title;
    }

    public FaqRow(String q, String a) {
        this.q = q;
        this.a = a;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleLevel() {
        return titleLevel;
    }

    public String getQ() {
        return q;
    }

    public String getA() {
        return a;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
