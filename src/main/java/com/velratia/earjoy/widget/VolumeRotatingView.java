/*
 * Draws a 270 degree arc knob and turns touches into values. onDraw paints the full track and, for
 * a valid value, a coloured arc proportional to that value with the number in the middle.
 * onTouchEvent maps the touch angle to a value through setValue, which clamps it and redraws, and
 * then reports it to the listener.
 */
package com.velratia.earjoy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velratia.earjoy.R;

/**
 * A knob for a value of -12..12, turned by dragging round its centre over a 270 degree sweep
 * (top = 0). -13 means no value: the knob shows only its track.
 */
public class VolumeRotatingView extends View {
    public static final int MIN = -12, MAX = 12, INVALID = -13;
    private static final float SWEEP = 270f;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint level = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value = INVALID;
    private OnValueChangeListener listener;

    public interface OnValueChangeListener {
        /** end: the user let go of the knob. */
        void change(VolumeRotatingView view, int value, boolean end);
    }

    public VolumeRotatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A stroke of 6 dp converted to pixels; onDraw also uses it as the arc's inset.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(ContextCompat.getColor(context, R.color.gray_8B8B8B));
        level.setStyle(Paint.Style.STROKE);
        level.setStrokeWidth(stroke);
        level.setColor(ContextCompat.getColor(context, R.color.app_base_color));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        text.setColor(ContextCompat.getColor(context, R.color.text_important_color));
    }

    public void setValue(int value) {
        // Clamped to -12..12 unless it is exactly INVALID; for example, 20 becomes 12, while -13
        // is kept.
        this.value = value == INVALID ? INVALID : Math.max(MIN, Math.min(MAX, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = track.getStrokeWidth();
        // Inset by the stroke width so the thick arc is not clipped at the view's edges.
        oval.set(pad, pad, getWidth() - pad, getHeight() - pad);
        // Canvas angles run clockwise from 3 o'clock, so 270 is the top. The arc starts at 135
        // (lower left) and ends at 45 (lower right).
        float start = 270 - SWEEP / 2;
        canvas.drawArc(oval, start, SWEEP, false, track);
        if (value != INVALID) {
            // Value 0 sweeps 270*12/24 = 135 degrees and reaches the top; -12 sweeps nothing, and
            // 12 sweeps the whole track.
            canvas.drawArc(oval, start, SWEEP * (value - MIN) / (MAX - MIN), false, level);
            canvas.drawText(String.valueOf(value), getWidth() / 2f, getHeight() / 2f + text.getTextSize() / 3, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The angle is measured from the top, clockwise positive, in -180..180; a touch
            // straight to the right of centre gives 90.
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            // That 90 gives (90+135)/270 ≈ 0.83, so the value is round(-12 + 0.83*24) = 8. Touches
            // in the gap below the arc clamp to one end.
            double share = Math.max(0, Math.min(1, (angle + SWEEP / 2) / SWEEP));
            setValue((int) Math.round(MIN + share * (MAX - MIN)));
            // The listener hears moves and the lift, with end true only on the lift, but it does
            // not hear the first touch.
            if (listener != null && action != MotionEvent.ACTION_DOWN) {
                listener.change(this, value, action == MotionEvent.ACTION_UP);
            }
            return true;
        }
        // Other actions, such as cancel, go to View's default handling.
        return super.onTouchEvent(event);
    }
}
