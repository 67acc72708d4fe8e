/*
 * State for one navigation drawer row: its display data, a state code, a click listener and a
 * new-badge flag. On each bind, NavDrawerAdapter reads these to choose the icon, text style,
 * clickability and badge visibility.
 */
package cl.recorrido.booking.navdrawer;

import android.view.View;

import cl.recorrido.booking.BaseActivity;

public class NavDrawerItem {
    private BaseActivity.NavDrawerItemData data;
    private int state;
    private View.OnClickListener listener;
    private boolean isNew;

    /**
     * These are state codes compared by NavDrawerAdapter. ACTIVE and DISABLED swap the icon and
     * style and drop the click listener. HIGHLIGHTED changes only the text style. Any other value,
     * such as DEFAULT, keeps the base icon and style.
     */
    public static int DEFAULT = 1;
    public static int ACTIVE = 2;
    public static int DISABLED = 3;
    public static int HIGHLIGHTED = 4;

    public NavDrawerItem(BaseActivity.NavDrawerItemData data, int state, View.OnClickListener onClickListener, boolean isNew) {
        this.data = data;
        this.state = state;
        listener = onClickListener;
        this.isNew = isNew;
    }

    public NavDrawerItem(BaseActivity.NavDrawerItemData data, int state, View.OnClickListener onClickListener) {
        this.data = data;
        this.state = state;
        listener = onClickListener;
        this.isNew = false;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public BaseActivity.NavDrawerItemData getData() {
        return data;
    }

    public void setData(BaseActivity.NavDrawerItemData data) {
        this.data = data;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
