/*
 * Custom view that draws a ring, square and centred in its padded area: a faint track circle, and
 * over it a round-capped white arc whose sweep is proportional to progress. setProgress stores the
 * value and asks for a redraw. onDraw recomputes the geometry from the current size each time.
 */
package com.elneria.tfzniot.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc from the top, clockwise, covering progress out of 100. Progress is clamped
 * to 0..100, so a setting below the range shows an empty ring and one above it a full ring.
 */
public class CircleProgressBar extends View {
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Starts at 0, so a new bar shows only the track.
     */
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp converted to pixels for the screen density, shared by both paints.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(60, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public void setProgress(int value) {
        int clamped = Math.max(0, Math.min(MAX, value));
        // Redraws only on a real change. For example, setProgress(150) and then setProgress(120)
        // both clamp to 100, so the second call causes no invalidate.
        if (clamped != progress) {
            progress = clamped;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval edge, so insetting the oval by half the stroke keeps
        // the ring inside the view.
        float half = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is the top. For example, progress 25 sweeps 360 * 25 / 100 = 90 degrees, a
        // quarter turn clockwise.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);
    }
}
