/*
 * Draws a fixed five-step progress line of numbered circles. Every circle up to the current step
 * is in the primary colour with white text, and the rest are grey with dark text. setProgressStep
 * clamps the step and redraws, onMeasure sizes the view around one row of circles, and onDraw
 * spaces the circles evenly across the padded width.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cl.recorrido.booking.R;

/**
 * The steps of a booking as numbered circles on a line: outbound trip (0), return trip (1),
 * seats (2), payment (3) and tickets (4). The steps up to the current one are filled.
 */
public class BookingProgressStatus extends View {

    public static final int STEPS_COUNT = 5;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint doneTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int progressStep = 0;

    public BookingProgressStatus(Context context) {
        this(context, null);
    }

    public BookingProgressStatus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookingProgressStatus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and multiplied by this. Text uses scaledDensity instead, so it
        // follows the user's font size.
        density = getResources().getDisplayMetrics().density;
        int primary = ContextCompat.getColor(context, R.color.primary);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * density);
        donePaint.setColor(primary);
        todoPaint.setColor(Color.LTGRAY);
        doneTextPaint.setColor(Color.WHITE);
        todoTextPaint.setColor(Color.DKGRAY);
        for (Paint p : new Paint[]{doneTextPaint, todoTextPaint}) {
            p.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
            p.setTextAlign(Paint.Align.CENTER);
            p.setFakeBoldText(true);
        }
    }

    public int getProgressStep() {
        return progressStep;
    }

    /**
     * step is 0 based; steps past the last show every step done.
     */
    public void setProgressStep(int step) {
        // Clamps to 0..4: -3 fills only the first circle, and 9 fills all five.
        progressStep = Math.max(0, Math.min(step, STEPS_COUNT - 1));
        invalidate();
    }

    private float radius() {
        return 10 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width for EXACTLY and AT_MOST alike, and 240dp only when the parent
        // leaves it open.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(240 * density);
        // A 20dp circle plus 12dp of room, plus the vertical padding. Only an exact height
        // overrides this.
        int height = Math.round(2 * radius() + 12 * density) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first and last centres sit one diameter inside the padding. With width 300px,
        // density 1 and no padding, start is 20 and step is (300-20-20)/4 = 65, so the centres are
        // at 20, 85, 150, 215 and 280.
        float start = getPaddingLeft() + radius() * 2;
        float step = (getWidth() - getPaddingRight() - radius() * 2 - start) / (STEPS_COUNT - 1);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(start, y, start + step * (STEPS_COUNT - 1), y, linePaint);
        for (int i = 0; i < STEPS_COUNT; i++) {
            boolean done = i <= progressStep;
            float x = start + step * i;
            canvas.drawCircle(x, y, radius(), done ? donePaint : todoPaint);
            Paint textPaint = done ? doneTextPaint : todoTextPaint;
            // Ascent is negative, so subtracting half of descent+ascent lowers the baseline until
            // the digit is centred on y.
            canvas.drawText(String.valueOf(i + 1), x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
