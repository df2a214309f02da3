/*
 * Turns vertical drags into one-item steps on the AbstractWheel base and draws two lines around
 * the middle row. A drag starts once the finger passes the touch slop, which fires
 * scrolling-started. Each further row height of travel calls setCurrentItem, whose wrapping or
 * clamping picks the item. Releasing without a drag counts as a tap on that row.
 */
package com.elneria.tfzniot.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A vertical wheel: dragging up by one row height moves to the next item, dragging down to the
 * previous one; a tap without a drag reports the tapped row to the clicking listeners.
 */
public class WheelVerticalView extends AbstractWheel {
    private final int touchSlop;
    private final Paint linePaint = new Paint();
    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        // A ViewGroup skips onDraw unless this flag is cleared, and the divider lines depend on
        // onDraw.
        setWillNotDraw(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The wheel takes every event itself, so the row views never receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                dragging = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from claiming the gesture once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    notifyScrolling(true);
                }
                if (dragging) {
                    int step = rowHeight();
                    // lastY moves only in whole steps, so leftover travel carries over. With 40-px
                    // rows, moving up 95 px from the press advances two items and keeps 15 px.
                    for (; lastY - y >= step; lastY -= step) {
                        setCurrentItem(getCurrentItem() + 1);
                    }
                    for (; y - lastY >= step; lastY += step) {
                        setCurrentItem(getCurrentItem() - 1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    notifyScrolling(false);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // On a 200-px wheel, rows are 40 px, so y = 130 gives row 3. A release below
                    // the view, such as y = 230, gives 5 and is clamped to row 4.
                    notifyClicked(Math.min(VISIBLE_ITEMS - 1, Math.max(0, (int) (y / rowHeight()))));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines above and below the middle (current) row.
        float h = getHeight() / (float) VISIBLE_ITEMS;
        float top = h * (VISIBLE_ITEMS / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
    }

    private int rowHeight() {
        // Never below 1, so the step loops always end, even before layout.
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }
}
