/*
 * Base RecyclerView holder that binds items through setItem. The single-argument form passes
 * refresh=false, and a click listener can be set on the whole row.
 */
package cl.recorrido.booking.util.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolderWithSetter<K> extends RecyclerView.ViewHolder {

    public ViewHolderWithSetter(View itemView) {
        super(itemView);
    }

    /**
     * refresh is passed on to subclasses, which decide what it changes.
     */
    public abstract void setItem(K item, boolean refresh);

    public void setItem(K item) {
        setItem(item, false);
    }

    public void setExpandOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }
}
