package com.elneria.tfzniot.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be reordered: press a row for the long-press time without moving,
 * then drag it; each time the finger crosses onto another row the adapter swaps the two, so the
 * dragged item follows the finger. The adapter must implement SwappableListAdapter; the usual
 * item click and long click still work when no drag happens.
 */
public class DragSortListView extends ListView {

    /** An adapter whose items can trade places. */
    public interface SwappableListAdapter {
        void swap(int firstPosition, int secondPosition);
    }

    private final int touchSlop;
    private final int longPressTimeout;
    private int downPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;
    private float downY;
    private boolean moved;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = pointToPosition(x, y);
                dragPosition = INVALID_POSITION;
                downY = ev.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == INVALID_POSITION) {
                    boolean held = ev.getEventTime() - ev.getDownTime() >= longPressTimeout;
                    if (!held && Math.abs(ev.getY() - downY) > touchSlop) {
                        moved = true;
                    }
                    if (!held || moved || downPosition == INVALID_POSITION) {
                        break;
                    }
                    dragPosition = downPosition;
                    cancelSuper(ev);
                }
                int over = pointToPosition(x, y);
                if (over != INVALID_POSITION && over != dragPosition && swapItems(dragPosition, over)) {
                    dragPosition = over;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    dragPosition = INVALID_POSITION;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Ends the list's own handling of this gesture (pressed row, scrolling) once a drag starts. */
    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /** Swaps two list positions through the adapter; false when either is a header or footer. */
    private boolean swapItems(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        int headers = getHeaderViewsCount();
        int a = from - headers;
        int b = to - headers;
        if (!(adapter instanceof SwappableListAdapter) || a < 0 || b < 0
                || a >= adapter.getCount() || b >= adapter.getCount()) {
            return false;
        }
        ((SwappableListAdapter) adapter).swap(a, b);
        return true;
    }
}
