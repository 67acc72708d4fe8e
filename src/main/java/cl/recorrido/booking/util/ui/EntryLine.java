/*
 * Vertical container that inflates a neutral underline, a red underline and a red label, and
 * switches between a normal look and an error look. init calls hideError, so each instance starts
 * with the neutral line visible and both error views gone.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.util.Strings;

public class EntryLine extends LinearLayout {

    private View entryLine;
    private View redLine;
    private TextView redLabel;

    public EntryLine(Context context) {
        super(context);
        init();
    }

    public EntryLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EntryLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.entry_line, this, true);
        entryLine = findViewById(R.id.entryLine);
        redLine = findViewById(R.id.redLine);
        redLabel = (TextView) findViewById(R.id.redLabel);
        hideError();
    }

    /**
     * With showLine false, all three views are gone and no underline is shown.
     */
    public void hideError(boolean showLine) {
        entryLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
        redLine.setVisibility(View.GONE);
        redLabel.setVisibility(View.GONE);
    }

    public void hideError() {
        hideError(true);
    }

    /**
     * An empty error shows only the red line. The label keeps its earlier visibility and text,
     * which is hidden after any hideError call.
     */
    public void showError(String error) {
        entryLine.setVisibility(View.GONE);
        redLine.setVisibility(View.VISIBLE);
        if (Strings.notEmpty(error)) {
            redLabel.setVisibility(View.VISIBLE);
            redLabel.setText(error);
        }
    }
}
