package com.elneria.tfzniot.ui.activity.running;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Running tab: the lights the gateway reports as on, switched off one by one or all at once. */
@RunWith(RobolectricTestRunner.class)
public class RunningTabTest {
    /**
     * Device code shared by the first two lights, routes 1 and 2, registered at the gateway with
     * 3, which matches their stored storage value.
     */
    private static final String PANEL = "11223344";
    /**
     * Device code of the third light: registered at the gateway but left off in setUp, so it is
     * not listed until a test switches it on.
     */
    private static final String LAMP = "55667788";
    private HomeActivity home;
    private RunningActivity running;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        String zk = AppRun.gateway.fixedKeyHex();
        RoomInfo room = new RoomInfo("客厅", "ic_parlor", "1", 3, 0L, zk);
        DBManager.getInstance().addRoom(room);
        light("吊灯", room, PANEL, "3", "1");
        light("筒灯", room, PANEL, "3", "2");
        light("台灯", room, LAMP, "4", "1");
        AppRun.gateway.addDevice(PANEL, 3);
        AppRun.gateway.addDevice(LAMP, 4);
        // Only routes 1 and 2 of PANEL are on, which is why setUp expects exactly 吊灯 and 筒灯, in
        // that order.
        AppRun.gateway.setLight(PANEL, 1, true);
        AppRun.gateway.setLight(PANEL, 2, true);
        home = AppRun.start();
        AppRun.service(ControlService.class);
        AppRun.connect();
        ((View) home.findViewById(R.id.ic_running).getParent()).performClick();
        running = (RunningActivity) home.getCurrentActivity();
        // The list fills from what the gateway reports, so setUp polls for up to 5000 ms instead
        // of asserting once.
        assertTrue(AppRun.waitFor(() -> shown().equals(Arrays.asList("吊灯", "筒灯")), 5000));
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void switchesOneLightOffThenAllAfterConfirmation() throws Exception {
        // Clicking a row's power_layout switches only that light off: its row goes, route 1 is off
        // at the gateway, and 筒灯 stays listed.
        row("吊灯").findViewById(R.id.power_layout).performClick();
        assertTrue(AppRun.waitFor(() -> shown().equals(Arrays.asList("筒灯")), 5000));
        assertFalse(AppRun.gateway.isLightOn(PANEL, 1));

        // 全部关闭 first asks for confirmation, and the remaining light goes off only after 确定 is
        // clicked in the dialog shown.
        AppRun.click(running.getWindow().getDecorView(), "全部关闭");
        assertTrue(AppRun.dialogTexts(AppRun.shownDialog()).contains("确定关闭所有正在运行的设备吗？"));
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "确定");
        assertTrue(AppRun.waitFor(() -> shown().isEmpty(), 5000));
        assertFalse(AppRun.gateway.isLightOn(PANEL, 2));
    }

    @Test
    public void aWallSwitchReachesTheTabThroughTheKeepAlive() throws Exception {
        // The lamp is switched on at the gateway, not through the app, so its row can only come
        // from what the gateway reports; it is appended after the two lights already listed.
        AppRun.gateway.setLight(LAMP, 1, true);
        assertTrue(AppRun.waitFor(() -> shown().equals(Arrays.asList("吊灯", "筒灯", "台灯")), 5000));
        // The row also shows the name of the room its light was stored under.
        assertEquals("客厅", ((TextView) row("台灯").findViewById(R.id.room_name)).getText().toString());
    }

    /**
     * Stores a light under the room's id and zk id with the given device code, storage and route;
     * the other constructor arguments are the same for every light here.
     */
    private static void light(String name, RoomInfo room, String code, String storage, String route) {
        DBManager.getInstance().addDev(new DevInfo(name, room.roomId, "dev_Light", "Y", route, "", "ic_light",
                0L, room.zkId, code, storage, 0L));
    }

    /**
     * Reads device_name from each child of running_list in order, so only rows that are laid out
     * as child views are seen, not the adapter's full data.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<String>();
        ListView list = (ListView) running.findViewById(R.id.running_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        }
        return names;
    }

    /**
     * Finds a row by its shown name, relying on shown() and the child views having the same order;
     * an unknown name gives index -1, and so a null view.
     */
    private View row(String name) {
        ViewGroup list = (ViewGroup) running.findViewById(R.id.running_list);
        return list.getChildAt(shown().indexOf(name));
    }
}
