package com.elneria.tfzniot.ui.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elneria.tfzniot.ui.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: it keeps the current item, wraps it around when cyclic (clamps it
 * otherwise), shows the rows around it and tells its listeners. Subclasses turn touches into
 * steps. Layouts must name a concrete subclass such as WheelVerticalView.
 */
public abstract class AbstractWheel extends LinearLayout {
    /** Rows shown at once; the current item is the middle one. */
    protected static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        adapter = viewAdapter;
        int count = itemsCount();
        currentItem = count == 0 ? 0 : Math.min(currentItem, count - 1);
        rebuild();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to index, wrapped around on a cyclic wheel and clamped to the items otherwise, and
     * tells the changing listeners when the item changed. The wheel jumps at once, animated or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int item = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        if (item == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = item;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onChanged(this, old, item);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Adapter index shown in a row (0 at the top), or -1 for an empty row past either end. */
    protected int indexAt(int row) {
        int count = itemsCount();
        int index = currentItem + row - VISIBLE_ITEMS / 2;
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    protected void notifyClicked(int row) {
        int index = indexAt(row);
        if (index < 0) {
            return;
        }
        for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) {
            l.onItemClicked(this, index);
        }
    }

    protected void notifyScrolling(boolean started) {
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
            if (started) {
                l.onScrollingStarted(this);
            } else {
                l.onScrollingFinished(this);
            }
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Rebuilds the rows around the current item, reusing the old row views. */
    private void rebuild() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        if (itemsCount() == 0) {
            return;
        }
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            int index = indexAt(row);
            // An empty row holds an invisible copy of item 0, so every row keeps the same height.
            View view = adapter.getItem(index < 0 ? 0 : index, row < old.length ? old[row] : null, this);
            if (view == null) {
                continue;
            }
            view.setVisibility(index < 0 ? INVISIBLE : VISIBLE);
            view.setAlpha(row == VISIBLE_ITEMS / 2 ? 1f : 0.4f);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
