/*
 * View holder for a top-level row of the help list. It finds the delimiter and name views once,
 * and setItem writes the group's name into the name view.
 */
package cl.recorrido.booking.help.topics.ui;

import android.view.View;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

public class GenericDataItem extends ViewHolderWithSetter<String> {

    public View delimiter;

    public TextView name;

    public GenericDataItem(View view) {
        super(view);
        delimiter = view.findViewById(R.id.delimiter_line);
        name = (TextView) view.findViewById(R.id.name);
    }

    @Override
    public void setItem(String data, boolean enable) {
        name.setText(data);
    }
}
