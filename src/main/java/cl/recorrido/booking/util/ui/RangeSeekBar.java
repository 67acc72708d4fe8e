/*
 * Lets the user pick a sub-range between absoluteMin and absoluteMax by dragging two thumbs. The
 * selection is held as two fractions with normalizedMin <= normalizedMax and converted to real
 * values only at the edges. Setters and getters go through toNormalized and toValue, touches map a
 * screen x to a fraction, and drawing maps fractions back to x. Nothing is drawn and touches are
 * ignored until setRangeValues has been called.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import cl.recorrido.booking.R;
import cl.recorrido.booking.util.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A bar with two thumbs that select a range between a minimum and a maximum value. The selected
 * values are written above the thumbs: as prices (data type 0) or as times of day (data type 1).
 */
public class RangeSeekBar<T extends Number> extends View {

    public static final int DATA_TYPE_PRICE = 0;
    public static final int DATA_TYPE_TIME = 1;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int rangeDataType = DATA_TYPE_PRICE;
    private TimeZone timeZone = TimeZone.getDefault();
    private T absoluteMin, absoluteMax;
    /**
     * The selected values as fractions of the range, 0 to 1.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * Which thumb the current gesture drags: true for min, false for max, and null when no gesture
     * is active, in which case moveThumb does nothing.
     */
    private Boolean draggingMin;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        int primary = ContextCompat.getColor(context, R.color.primary);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(4 * density);
        rangePaint.setColor(primary);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(primary);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRangeDataType(int rangeDataType) {
        this.rangeDataType = rangeDataType;
        invalidate();
    }

    /**
     * The zone the times of day are shown in.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        invalidate();
    }

    /**
     * Sets the range; the whole range is selected.
     */
    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        // Resets to the full range, so fractions from an earlier range do not carry over to the
        // new values.
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // The min thumb cannot pass the max thumb: a value above the current max puts both thumbs
        // together. The max setter below mirrors this.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    private double toNormalized(T value) {
        double min = absoluteMin.doubleValue(), max = absoluteMax.doubleValue();
        if (max <= min) {
            // A range with max <= min has no width. Values at or below min map to 0 and the rest
            // to 1, which avoids dividing by zero.
            return value.doubleValue() <= min ? 0d : 1d;
        }
        // Out-of-range values are clamped. With range 1000..5000, the value 2000 gives 0.25 and
        // 6000 gives 1.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
    }

    /**
     * The value at a fraction of the range, of the same number type as the range's values.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMin.doubleValue(), max = absoluteMax.doubleValue();
        // At the ends min and max are returned as they are, not as a computed value that could
        // differ by rounding.
        double value = normalized <= 0d ? min : normalized >= 1d ? max : min + normalized * (max - min);
        if (absoluteMin instanceof Long) {
            // Integer types round to the nearest whole number. An Integer range 0..10 at 0.26
            // gives 2.6, so the result is 3.
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Float) {
            // Float ends come from the original floats, because value has passed through double
            // arithmetic.
            return (T) Float.valueOf(normalized <= 0d ? absoluteMin.floatValue() : normalized >= 1d ? absoluteMax.floatValue() : (float) value);
        } else if (absoluteMin instanceof Double) {
            return (T) Double.valueOf(value);
        } else if (absoluteMin instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        } else if (absoluteMin instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        }
        // Any other Number type comes back as a BigDecimal built from the double.
        return (T) new BigDecimal(value);
    }

    private String label(T value) {
        if (rangeDataType == DATA_TYPE_TIME) {
            // A time value is read as milliseconds since the epoch and shown as a 24-hour time in
            // the chosen zone.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
            format.setTimeZone(timeZone);
            return format.format(new Date(value.longValue()));
        }
        // A price is rounded to a whole number before it is formatted.
        return Utils.formatPriceCLP(Math.round(value.floatValue()));
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float lineStart() {
        // The line is inset by one thumb radius at each end, so a thumb at 0 or 1 is drawn whole.
        return getPaddingLeft() + thumbRadius();
    }

    private float lineWidth() {
        // At least 1, so toNormalized does not divide by zero while the view has no width yet.
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius() - lineStart());
    }

    private float toScreenX(double normalized) {
        return (float) (lineStart() + normalized * lineWidth());
    }

    private double toNormalized(float screenX) {
        return Math.max(0d, Math.min(1d, (screenX - lineStart()) / lineWidth()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(200 * density);
        int height = Math.round(2 * thumbRadius() + textPaint.getTextSize() + 12 * density) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (absoluteMin == null || absoluteMax == null) {
            return;
        }
        // The labels sit at the top, and the line sits one 6dp gap plus one thumb radius below
        // them.
        float textY = getPaddingTop() + textPaint.getTextSize();
        float lineY = textY + 6 * density + thumbRadius();
        float minX = toScreenX(normalizedMin), maxX = toScreenX(normalizedMax);
        canvas.drawLine(lineStart(), lineY, lineStart() + lineWidth(), lineY, linePaint);
        canvas.drawLine(minX, lineY, maxX, lineY, rangePaint);
        canvas.drawCircle(minX, lineY, thumbRadius(), thumbPaint);
        canvas.drawCircle(maxX, lineY, thumbRadius(), thumbPaint);
        canvas.drawText(label(getSelectedMinValue()), minX, textY, textPaint);
        // The max label is skipped when the thumbs are within three text sizes of each other,
        // where it would overlap the min label.
        if (maxX - minX > textPaint.getTextSize() * 3) {
            canvas.drawText(label(getSelectedMaxValue()), maxX, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMin == null || absoluteMax == null) {
            return false;
        }
        double touched = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is dragged; on a tie the one that can move that way.
                double toMin = Math.abs(touched - normalizedMin), toMax = Math.abs(touched - normalizedMax);
                // With both thumbs at 0.5, a touch at 0.3 drags min and a touch at 0.7 drags max,
                // so the range can open either way.
                draggingMin = toMin < toMax || (toMin == toMax && touched < normalizedMin);
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                // This is released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(touched);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(touched);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(touched);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                draggingMin = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(double touched) {
        if (draggingMin == null) {
            return;
        }
        if (draggingMin) {
            // Each thumb stops at the other, which keeps normalizedMin <= normalizedMax.
            normalizedMin = Math.min(touched, normalizedMax);
        } else {
            normalizedMax = Math.max(touched, normalizedMin);
        }
        invalidate();
    }
}
