package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activity.control.RoomDevActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A room of the user's devices, reached as the app reaches it: gateway joined, Devices tab, the room's card. */
public final class Rooms {
    private Rooms() {
    }

    /** A device of this type, not yet searched or studied ("N"), as adding it from the catalogue leaves it. */
    public static DevInfo device(String type, String name) {
        DevInfo dev = new DevInfo();
        dev.deviceType = type;
        dev.deviceName = name;
        dev.deviceIcon = "ic_camera";
        dev.deviceStudyStatus = "N";
        return dev;
    }

    /** Joins the gateway the app found at start (the user taps 连接 in the dialog it shows). */
    public static void joinGateway(HomeActivity home) throws Exception {
        AppRun.connect();
        // The connection notice shows for a second; a notice asked for meanwhile is dropped.
        AppRun.waitFor(() -> {
            PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p == null || !p.isShowing();
        }, 3000);
    }

    /** Stores a room with these devices for the joined gateway, as adding them leaves them. */
    public static void store(String roomName, DevInfo... devs) {
        String zk = BoniApplication.getInstance().dev_key;
        RoomInfo room = new RoomInfo(roomName, "ic_parlor", "1", devs.length, 0L, zk);
        DBManager.getInstance().addRoom(room);
        for (DevInfo dev : devs) {
            dev.roomId = room.roomId;
            dev.zkId = zk;
            DBManager.getInstance().addDev(dev);
        }
    }

    /** Stores a room with these devices, opens the Devices tab and the room's card. */
    public static RoomDevActivity open(HomeActivity home, String roomName, DevInfo... devs) throws Exception {
        store(roomName, devs);
        tab(home, R.id.ic_control);
        Activity rooms = home.getLocalActivityManager().getCurrentActivity();
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.room_list);
        AppRun.waitFor(() -> list.getChildCount() > 0, 3000);
        list.getChildAt(0).performClick();
        return (RoomDevActivity) follow();
    }

    /** Clicks the tab whose icon has this id. */
    public static void tab(HomeActivity home, int iconId) {
        ((View) home.findViewById(iconId).getParent()).performClick();
    }

    /** Waits for the app to start an activity and builds it from the intent it was started with. */
    public static Activity follow() throws Exception {
        Intent[] next = new Intent[1];
        if (!AppRun.waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000)) {
            throw new AssertionError("no activity was started");
        }
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Waits for a dialog showing this text and returns it. */
    public static Dialog dialog(String text) throws Exception {
        if (!AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRun.dialogTexts(ShadowDialog.getLatestDialog()).contains(text), 5000)) {
            throw new AssertionError("no dialog shows '" + text + "'");
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the entry at this position of a search result dialog. */
    public static void pick(Dialog results, int position) {
        ListView list = (ListView) results.findViewById(R.id.camera_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits until the screen's pop-up message (showRightPopToast) shows this text. */
    public static boolean popup(String text) throws Exception {
        return AppRun.waitFor(() -> {
            PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && text.contentEquals(((TextView) p.getContentView().findViewById(R.id.msg)).getText());
        }, 5000);
    }

    /** A finger put on (ACTION_DOWN) or lifted from (ACTION_UP) the view. */
    public static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /** Waits until no pop-up message shows (each shows for a second; one asked for while another shows is dropped). */
    public static boolean noPopup() throws Exception {
        return AppRun.waitFor(() -> {
            PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p == null || !p.isShowing();
        }, 5000);
    }

    /** Clicks the view in the dialog that shows this text. */
    public static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the view on the screen that shows this text. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View v = AppRun.withText(root, text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' shown");
        }
        v.performClick();
    }
}
