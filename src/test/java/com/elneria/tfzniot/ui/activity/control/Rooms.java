package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import host.AppRun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Devices tab as a user reaches it: the app started and connected, the tab, a room, what the screens show. */
final class Rooms {
    private Rooms() {
    }

    /** The first run on the LAN, connected, with the ControlService that HomeActivity starts running. */
    static HomeActivity connected() throws Exception {
        HomeActivity home = AppRun.startConnected();
        AppRun.service(ControlService.class);
        return home;
    }

    static RoomListActivity devicesTab(HomeActivity home) {
        ((View) home.findViewById(R.id.ic_control).getParent()).performClick();
        return (RoomListActivity) home.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the room card that shows name and follows to the room screen. */
    static RoomDevActivity openRoom(RoomListActivity rooms, String name) throws Exception {
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rooms).contains(name), 3000));
        Rooms.click(rooms, name);
        RoomDevActivity room = AppRun.follow(RoomDevActivity.class);
        return room;
    }

    /** A room of the connected gateway, stored as a configuration download stores it. */
    static RoomInfo room(String name, String irIndex, int devCount) {
        RoomInfo room = new RoomInfo(name, "ic_parlor", irIndex, devCount, 0L, AppRun.gateway.fixedKeyHex());
        DBManager.getInstance().addRoom(room);
        return room;
    }

    /** A device in room, learned ("Y", with code, route and storage slot) or not (code null). */
    static DevInfo dev(RoomInfo room, String name, String type, String code, String route, String storage) {
        DevInfo dev = new DevInfo(name, room.roomId, type, code == null ? "N" : "Y", route, "", "ic_light", 0L,
                AppRun.gateway.fixedKeyHex(), code, storage, 0L);
        DBManager.getInstance().addDev(dev);
        return dev;
    }

    /** Waits until the device is learned and the app's learn read has ended (as before a user's next tap); returns it as stored. */
    static DevInfo learned(DevInfo dev) throws Exception {
        assertTrue(dev.deviceName, AppRun.waitFor(() -> "Y".equals(DBManager.getInstance().qryDevInfo(dev.deviceId).deviceStudyStatus), 5000));
        assertTrue(dev.deviceName, AppRun.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith("com.elneria") && f.getMethodName().contains("tudy")), 5000));
        return DBManager.getInstance().qryDevInfo(dev.deviceId);
    }

    /** Taps row position of a list or grid, as a user does. */
    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** Hands the result of a finished activity back to its starter, as Android does on finish(). */
    static void returnResult(Activity starter, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The showing dialog with a view of this text, or null. */
    static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppRun.dialogTexts(d).contains(text)) {
                return d;
            }
        }
        return null;
    }

    /** Clicks what shows this text in the activity's window. */
    static void click(Activity activity, String text) {
        if (!AppRun.click(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("no \"" + text + "\" in " + AppRun.texts(activity));
        }
    }

    /** Types into the dialog's field and presses its confirm button. */
    static void answer(Dialog dialog, int fieldId, String text) {
        ((TextView) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(R.id.confirmBtn).performClick();
    }

    /** The text of the screen's pop-up note (BaseActivity.showRightPopToast), or "". */
    static String popText() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? "" : String.join("|", AppRun.texts(p.getContentView()));
    }

    /** Waits out the pop-up note (it closes after a second; a note asked for while one shows only closes it). */
    static void popGone() throws Exception {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(AppRun.waitFor(() -> p == null || !p.isShowing(), 3000));
    }

}
