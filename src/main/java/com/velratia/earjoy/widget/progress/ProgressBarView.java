/*
 * Horizontal rounded progress bar on a 0 to 100 scale that the user can drag. onTouchEvent turns
 * horizontal finger movement into percentage changes and passes them to setProgress, which stores
 * the value, redraws and notifies the listener. onDraw paints a full-size rounded background and
 * then a rounded fill whose width is the progress share of the view width, optionally as a
 * left-to-right gradient. A drag starts only on the filled part, or anywhere when progress is 0.
 */
package com.velratia.earjoy.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.ColorRes;

import com.velratia.earjoy.R;

public class ProgressBarView extends View {
    private float progress; // 当前进度
    private int backgroundColor; // 背景颜色
    private int progressColor; // 进度颜色
    private int progressEndColor; // gradient end of the fill; 0 = plain progressColor
    private float cornerRadius; // 圆角半径
    private OnProgressChangeListener progressChangeListener;
    /**
     * The field initialiser runs after View's constructor, so getContext() is already set;
     * touchSlop is the platform's minimum distance for a movement to count.
     */
    private float lastX = 0, touchSlop = ViewConfiguration.get(getContext())
            .getScaledTouchSlop();
    private boolean isDragging = false;

    public ProgressBarView(Context context) {
        super(context);
        initData();
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchProgress(event.getX(), event.getY())) {
                    lastX = event.getX();
                    isDragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    float dx = event.getX() - lastX;
                    // Moves shorter than the slop are skipped and lastX is kept, so small steps
                    // add up until they cross it.
                    if (Math.abs(dx) >= touchSlop) {
                        // The change is the distance as a share of the width, e.g. dx 25 on a 500
                        // px view gives 5, so dragging across the full width moves from 0 to 100.
                        float progressChange = (dx / getWidth()) * 100; // 计算进度改变值
                        float newProgress = progress + progressChange;
                        // Clamping keeps the value inside the range setProgress accepts, so a fast
                        // drag past either end still lands on 0 or 100.
                        if (newProgress <= 0) {
                            newProgress = 0;
                        } else if (newProgress >= 100) {
                            newProgress = 100;
                        }
                        setProgress(newProgress);
                        lastX = event.getX();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void initData() {
        progress = 0f;
        backgroundColor = getContext().getColor(R.color.app_background_color);
        progressColor = getContext().getColor(R.color.purple_200);
        cornerRadius = 50f;
    }

    public void setProgressChangeListener(OnProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    public void setProgress(float progress) {
        // Values outside 0 to 100 are ignored entirely: no change, no redraw and no callback.
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
            invalidate();
            if (progressChangeListener != null) {
                // The listener fires on every accepted value, whether it was set from code or by
                // dragging.
                progressChangeListener.onProgressChange(progress);
            }
        }
    }

    /** Fill runs from the first colour at the left to the second at the right. */
    public void setProgColor(@ColorRes int startColorId, @ColorRes int endColorId) {
        progressColor = getContext().getColor(startColorId);
        progressEndColor = getContext().getColor(endColorId);
        invalidate();
    }

    private void drawBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        RectF backgroundRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
    }

    private void drawProgress(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Paint paint = new Paint();
        paint.setColor(progressColor);
        if (progressEndColor != 0) {
            // The gradient spans the whole view width, not just the filled part, so a short fill
            // shows only the start of it.
            paint.setShader(new LinearGradient(0, 0, width, 0, progressColor, progressEndColor, Shader.TileMode.CLAMP));
        }
        paint.setStyle(Paint.Style.FILL);
        // e.g. progress 40 on a 300 px view fills from 0 to 120 px.
        float progressWidth = (progress / 100) * width;
        RectF progressRect = new RectF(0, 0, progressWidth, height);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
    }

    private boolean isTouchProgress(float x, float y) {
        float progressEndX = (progress / 100) * getWidth();
        // At 0 the fill has no width to touch, so any touch starts a drag; otherwise the touch
        // must land inside the filled rectangle.
        return (progress == 0) || (x >= 0 && x <= progressEndX && y >= 0 && y <= getHeight());
    }

    public interface OnProgressChangeListener {
        void onProgressChange(float progress);
    }
}
