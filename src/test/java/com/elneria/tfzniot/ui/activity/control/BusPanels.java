package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.AppRun;

/** Reaches a bus device's panel as the user does: start, join the gateway, Devices tab, the room, the device. */
final class BusPanels {
    private BusPanels() {
    }

    /** A device as AddDevActivity stores it: the catalogue's name, type and icon, and the bus address picked. */
    static DevInfo device(String name, String type, String code) {
        DevInfo dev = new DevInfo(name, 0, type, "N", "", "", "ic_" + type.toLowerCase(), 0,
                BoniApplication.getInstance().dev_key);
        dev.deviceCode = code;
        return dev;
    }

    /** Stores a room with devs, opens it from the Devices tab and waits, as a user does, for its status query. */
    static Activity room(HomeActivity home, DevInfo... devs) throws Exception {
        RoomInfo room = new RoomInfo("客厅", "ic_parlor", "1", devs.length, 0L, BoniApplication.getInstance().dev_key);
        DBManager.getInstance().addRoom(room);
        for (DevInfo dev : devs) {
            dev.roomId = room.roomId;
            DBManager.getInstance().addDev(dev);
        }
        ((View) home.findViewById(R.id.ic_control).getParent()).performClick();
        Activity rooms = home.getLocalActivityManager().getCurrentActivity();
        RecyclerView cards = (RecyclerView) rooms.findViewById(R.id.room_list);
        cards.measure(1000, 1000);
        cards.layout(0, 0, 1000, 1000);
        cards.getChildAt(0).performClick();
        Activity roomDev = follow(rooms);
        // the room screen queries the gateway 100 ms after it opens
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        if (!AppRun.waitFor(() -> BoniApplication.getInstance().mFailedLightMap.isEmpty(), 5000)) {
            throw new AssertionError("the room screen's status query was not answered");
        }
        return roomDev;
    }

    /** Taps dev in the room's list of other devices and returns the panel it opens. */
    static Activity panel(Activity roomDev, DevInfo dev) throws Exception {
        ListView list = (ListView) roomDev.findViewById(R.id.room_dev_other_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((DevInfo) list.getItemAtPosition(i)).deviceId == dev.deviceId) {
                list.performItemClick(null, i, i);
                return follow(roomDev);
            }
        }
        throw new AssertionError(dev.deviceName + " is not in the room's list");
    }

    /** The panel of dev, the room's only device. */
    static Activity open(HomeActivity home, DevInfo dev) throws Exception {
        return panel(room(home, dev), dev);
    }

    /** Builds the activity that the given one started last, from the intent it was started with. */
    static Activity follow(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Waits until the panel shows text. */
    static boolean shows(Activity panel, String text) throws Exception {
        return AppRun.waitFor(() -> AppRun.texts(panel).contains(text), 6000);
    }

    /** Taps the view once the panel's last exchange is over (a panel reads its answers off the shared socket). */
    static void press(Activity panel, int id) throws Exception {
        idle();
        panel.findViewById(id).performClick();
    }

    /** Drags the bar to progress as a finger would (the bar's own touch rules apply), once the panel is idle. */
    static void drag(SeekBar bar, int progress) throws Exception {
        idle();
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 60);
        float x = bar.getPaddingLeft() + (400 - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 30, 0));
    }

    /** The drawable resource an image button shows. */
    static int icon(Activity panel, int id) {
        return Shadows.shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() throws Exception {
        if (!settled()) {
            throw new AssertionError("the panel's last exchange did not end");
        }
    }

    /**
     * Waits until no thread runs a panel's exchange (panels read replies off the shared socket) and no reply waits on
     * the main looper to start the next, over three polls in a row (a thread just started has no frames yet).
     */
    static boolean settled() throws Exception {
        int[] quiet = {0};
        return AppRun.waitFor(() -> (quiet[0] = exchanging() ? 0 : quiet[0] + 1) >= 3, 15000);
    }

    private static boolean exchanging() {
        if (!Looper.getMainLooper().getQueue().isIdle()) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (ofPanel(t.getKey().getClass().getName())) {
                return true;
            }
            for (StackTraceElement e : t.getValue()) {
                if (ofPanel(e.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean ofPanel(String cls) {
        return cls.startsWith("com.elneria.tfzniot.ui.activity.control.") && cls.contains("PanelActivity");
    }

    /** The panel opened with the extras scene editing gives its panels. */
    static Activity editing(Class<? extends Activity> cls, DevInfo dev, SceneInfo scene) {
        Intent intent = new Intent().putExtra("dev_info", dev).putExtra("pattern", scene).putExtra("isEditPattern", true);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The funcCode of the first key the panel recorded and handed back to scene editing ("airConFuncs"). */
    @SuppressWarnings("unchecked")
    static int recordedKey(Activity panel) {
        ArrayList<AssFuncScene> keys = (ArrayList<AssFuncScene>) Shadows.shadowOf(panel).getResultIntent()
                .getSerializableExtra("airConFuncs");
        return DBManager.getInstance().qryFuncById(keys.get(0).funcId).funcCode;
    }
}
