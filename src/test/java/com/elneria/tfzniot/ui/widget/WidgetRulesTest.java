/*
 * Exercises two custom widgets with no app running: the wheel (WheelVerticalView with four text
 * items, cyclic or not) and DragSortListView with a three-row adapter. Each widget is measured and
 * laid out at a fixed size, so touch coordinates map onto known rows. Synthetic MotionEvents drive
 * the gestures. Listeners and the adapter's swap append to the shared log, and each test compares
 * log.toString() with the expected sequence of events.
 */
package com.elneria.tfzniot.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.elneria.tfzniot.ui.widget.wheel.AbstractWheel;
import com.elneria.tfzniot.ui.widget.wheel.OnWheelChangedListener;
import com.elneria.tfzniot.ui.widget.wheel.OnWheelScrollListener;
import com.elneria.tfzniot.ui.widget.wheel.WheelVerticalView;
import com.elneria.tfzniot.ui.widget.wheel.adapter.AbstractWheelTextAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    /**
     * One millisecond past the long-press timeout, so drag moves sent at this time come later than
     * a long press would be recognised.
     */
    private final int hold = ViewConfiguration.getLongPressTimeout() + 1;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * EXACTLY specs force the view to w by h pixels whatever its content needs. Laying it out at
     * the origin makes event coordinates equal view coordinates.
     */
    private static <V extends View> V laidOut(V v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    private static void touch(View v, int action, long time, float y) { // every gesture starts at time 0
        // Down time and meta state are 0 and x is fixed at 10, so only the time and y vary between
        // events.
        v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10, y, 0));
    }

    private WheelVerticalView wheel(boolean cyclic) { // 4 items, 5 rows of 100 px
        WheelVerticalView w = new WheelVerticalView(ctx);
        w.setViewAdapter(new AbstractWheelTextAdapter(ctx, AbstractWheelTextAdapter.NO_RESOURCE, 0) {
            @Override public int getItemsCount() { return 4; }
            @Override protected CharSequence getItemText(int index) { return "item" + index; }
        });
        w.setCyclic(cyclic);
        return laidOut(w, 300, 500);
    }

    @Test public void cyclicWheelWrapsAround() {
        AbstractWheel w = wheel(true);
        // Cyclic wrapping: 5 with four items gives 5 mod 4 = 1, and -1 wraps to the last index, 3.
        w.setCurrentItem(5);
        assertEquals(1, w.getCurrentItem());
        w.setCurrentItem(-1, true);
        assertEquals(3, w.getCurrentItem());
    }

    @Test public void nonCyclicWheelClampsToItsItems() {
        AbstractWheel w = wheel(false);
        // Non-cyclic clamping: 9 becomes the last index, 3, and -2 becomes 0.
        w.setCurrentItem(9);
        assertEquals(3, w.getCurrentItem());
        w.setCurrentItem(-2);
        assertEquals(0, w.getCurrentItem());
    }

    @Test public void changedListenerGetsOldAndNewOnlyOnAChange() {
        AbstractWheel w = wheel(true);
        w.addChangingListener(new OnWheelChangedListener() {
            @Override public void onChanged(AbstractWheel wh, int oldValue, int newValue) { log.add(oldValue + ">" + newValue); }
        });
        w.setCurrentItem(2);
        // In a cyclic four-item wheel, 6 wraps to 2, which is already current, so no second change
        // is logged.
        w.setCurrentItem(6);
        assertEquals("[0>2]", log.toString());
    }

    @Test public void draggingUpByTwoRowsMovesTwoItemsForward() {
        WheelVerticalView w = wheel(false);
        w.addScrollingListener(new OnWheelScrollListener() {
            @Override public void onScrollingStarted(AbstractWheel wh) { log.add("start"); }
            @Override public void onScrollingFinished(AbstractWheel wh) { log.add("end@" + wh.getCurrentItem()); }
        });
        touch(w, MotionEvent.ACTION_DOWN, 0, 250);
        // The finger moves up 210 px, from y 250 to 40. At 100 px per row that is just over two
        // rows, so the wheel ends on item 2 once released.
        touch(w, MotionEvent.ACTION_MOVE, 20, 40);
        touch(w, MotionEvent.ACTION_UP, 30, 40);
        assertEquals("[start, end@2]", log.toString());
    }

    @Test public void heldRowDraggedDownIsSwappedRowByRowThroughTheAdapter() { // three rows of 100 px
        DragSortListView list = new DragSortListView(ctx);
        list.setAdapter(new Rows());
        laidOut(list, 400, 600);
        touch(list, MotionEvent.ACTION_DOWN, 0, 50);
        // Row 0 (y 50) is held past the long-press timeout, then moved to the middle of row 1 (y
        // 150) and row 2 (y 250). Each row crossed gives one swap with its neighbour through the
        // adapter.
        touch(list, MotionEvent.ACTION_MOVE, hold, 150);
        touch(list, MotionEvent.ACTION_MOVE, hold + 10, 250);
        touch(list, MotionEvent.ACTION_UP, hold + 20, 250);
        assertEquals("[swap 0,1, swap 1,2]", log.toString());
    }

    /**
     * Three rows of fixed 100 px height. swap only logs, so the test sees which index pairs the
     * list asked to exchange.
     */
    private class Rows extends BaseAdapter implements DragSortListView.SwappableListAdapter {
        @Override public int getCount() { return 3; }
        @Override public Object getItem(int p) { return p; }
        @Override public long getItemId(int p) { return p; }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = new TextView(ctx);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
            return v;
        }
        @Override public void swap(int first, int second) { log.add("swap " + first + "," + second); }
    }
}
