/*
 * Both setTitle overloads end at a child TextView with id title: the resource-id version resolves
 * the string and passes it to the CharSequence version.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.R;

/**
 * {@link Toolbar} that shows its title in the layout's own title text view.
 */
public class RecorridoToolbar extends Toolbar {

    public RecorridoToolbar(Context context) {
        super(context);
    }

    public RecorridoToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecorridoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The superclass is not called, so the built-in title stays unset, and the text is dropped
        // when no such child exists.
        final TextView tv = (TextView) findViewById(R.id.title);
        if (tv != null) {
            tv.setText(title);
        }
    }
}
