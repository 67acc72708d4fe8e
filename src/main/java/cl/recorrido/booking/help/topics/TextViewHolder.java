/*
 * Holds a single text row, binding the TextView with id text once at construction.
 */
package cl.recorrido.booking.help.topics;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;

public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView text;

     public TextViewHolder(View view) {
        super(view);
        this.text = view.findViewById(R.id.text);
    }
}
