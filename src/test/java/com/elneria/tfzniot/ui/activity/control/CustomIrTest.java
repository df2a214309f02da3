/*
 * Checks custom IR devices behind an IR transmitter at ADDR, which setUp registers with the
 * gateway: openRoomWith stores a dev_Custom_infrare2 device in a room and opens it from the
 * Devices tab, study taps 学习 on the device's row, and the panel is then driven through its keys
 * and edit modes. Results are read from the transmitter's stored keys and last sent code, from the
 * device's stored record and from toasts. The route "001" gives the device the air-conditioner's
 * default function list and a state head, while other routes start with no keys and add them in
 * the panel's edit mode. toast() resets the toast record after each match so a later one is never
 * mistaken for it.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.linxin.InfraredDevTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom IR devices on an IR transmitter: studied from the room, and their panel of learned keys. */
@RunWith(RobolectricTestRunner.class)
public class CustomIrTest {
    /**
     * Prefixes the device code: ADDR-00000000 before study, ADDR-<storage from its fifth
     * character>-<key number> after.
     */
    private static final String ADDR = "001.002.003.004";
    private RoomDevActivity room;
    private DevInfo dev;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        // The transmitter is registered under a room name before any device is added.
        AppRun.gateway.ir.press(ADDR, "LIVINGROOM"); // the transmitter joined the gateway before this run
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** An IR device on the transmitter as adding it leaves it (no storage, not studied), in the room opened. */
    private void openRoomWith(String name, String route) throws Exception {
        RoomInfo r = Rooms.room("客厅", "0", 1);
        // The code ending in -00000000 marks a device that has no storage on the transmitter yet.
        dev = new DevInfo(name, r.roomId, "dev_Custom_infrare2", "N", route, "", "ic_light", 0L,
                AppRun.gateway.fixedKeyHex(), ADDR + "-00000000", "", 0L);
        DBManager.getInstance().addDev(dev);
        if ("001".equals(route)) {
            // Only route "001" gets default functions, which give the panel its air-conditioner
            // keys and head.
            DBManager.getInstance().addDevFunc(InfraredDevTool.getAirDefaultFuncList(dev.deviceId));
        }
        room = Rooms.openRoom(Rooms.devicesTab(Rooms.connected()), "客厅");
    }

    private View row() throws Exception {
        ListView list = room.findViewById(R.id.room_dev_other_list);
        // The room's list fills after the screen opens, so the row is awaited.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0, 3000));
        return list.getChildAt(0);
    }

    /** Taps 学习 on the device's row; for the one-click study, presses the remote's key while the transmitter learns. */
    private void study(String remoteKey) throws Exception {
        assertTrue(AppRun.click(row(), "学习"));
        if (remoteKey != null) {
            // Pressing the remote's key succeeds only while the transmitter is learning, so the
            // press is retried until the gateway accepts it.
            assertTrue(AppRun.waitFor(() -> AppRun.gateway.ir.remoteKey(ADDR, remoteKey), 5000));
            toast("学习成功");
        }
        // Study counts as done once the stored device is marked "Y", for both the one-click and
        // the plain study.
        assertTrue(AppRun.waitFor(() -> "Y".equals(DBManager.getInstance().qryDevInfo(dev.deviceId).deviceStudyStatus), 5000));
    }

    private CustInfraredCtrlPanelActivity openPanel() throws Exception {
        // The panel opens from a tap on the first item in the room's list of other devices.
        Rooms.tapItem(room.findViewById(R.id.room_dev_other_list), 0);
        return AppRun.follow(CustInfraredCtrlPanelActivity.class);
    }

    /** Waits for the toast, then clears it so the next one is seen. */
    private static void toast(String text) throws Exception {
        assertTrue(text, AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000));
        ShadowToast.reset();
    }

    /** Taps a key of the panel (down, then up at once). */
    private static void tap(CustInfraredCtrlPanelActivity panel, String label) {
        // withText finds the key's label; its parent is the key view that takes the touches.
        View key = (View) AppRun.withText(panel.findViewById(R.id.cust_ctrl_panel), label).getParent();
        host.Rooms.touch(key, MotionEvent.ACTION_DOWN);
        host.Rooms.touch(key, MotionEvent.ACTION_UP);
    }

    /** The air conditioner's state as the panel's head shows it (power, mode, temperature, fan). */
    private static List<String> head(CustInfraredCtrlPanelActivity panel) {
        return AppRun.texts(panel.findViewById(R.id.air_controller_panel_head));
    }

    private String storage() {
        // The first storage the transmitter holds; each test adds a single device, so this is that
        // device's.
        return AppRun.gateway.ir.devices(ADDR).get(0);
    }

    @Test
    public void aRoomDeviceIsStudiedInOneClick() throws Exception {
        openRoomWith("空调", "001");
        study("AC-POWER");
        // The device code gains the storage and the first key number, 00001, taken from the study.
        assertEquals(ADDR + "-" + storage().substring(4) + "-00001", DBManager.getInstance().qryDevInfo(dev.deviceId).deviceCode);
        assertEquals(Collections.singletonMap("00001", "AC-POWER"), AppRun.gateway.ir.keys(ADDR, storage()));
        // Once studied, the row no longer offers 学习.
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(room).contains("学习"), 3000));
    }

    @Test
    public void theAirConditionerPanelShowsTheStateSendsAndRelearnsInOneClick() throws Exception {
        openRoomWith("空调", "001");
        study("AC-POWER");
        // Seeds the state the transmitter reports, which the panel reads into its head when it
        // opens.
        AppRun.gateway.ir.airState(ADDR, storage(), "A2B1C224D1");
        CustInfraredCtrlPanelActivity panel = openPanel();
        assertTrue(AppRun.waitFor(() -> head(panel).equals(Arrays.asList("关", "制冷", "24", "中风")), 8000));

        tap(panel, "电源");
        assertTrue(AppRun.waitFor(() -> head(panel).equals(Arrays.asList("开", "制冷", "24", "中风")), 5000));
        assertEquals("A1 AC-POWER", AppRun.gateway.ir.lastSent(ADDR));

        // Relearning the power key takes the next key number, so the device code now ends in
        // -00002.
        Rooms.click(panel, "重新学习");
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.ir.remoteKey(ADDR, "AC-POWER-2"), 5000));
        toast("学习成功");
        assertTrue(DBManager.getInstance().qryDevInfo(dev.deviceId).deviceCode.endsWith("-00002"));
    }

    @Test
    public void aKeyIsAddedLearnedSentRelearnedAndDeleted() throws Exception {
        openRoomWith("风扇", "007");
        study(null);
        CustInfraredCtrlPanelActivity panel = openPanel();
        // A long press puts the panel in edit mode, where 添加按键 opens a drawer of keys to add.
        panel.findViewById(R.id.cust_ctrl_panel).performLongClick();
        Rooms.click(panel, "添加按键");
        View drawer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppRun.waitFor(() -> AppRun.click(drawer, "摇头"), 3000));
        AppRun.click(drawer, "确定");
        Rooms.click(panel, "完成");

        tap(panel, "摇头");
        // An unlearned key only shows a toast; nothing reaches the transmitter.
        toast("按键未学习");
        assertNull(AppRun.gateway.ir.lastSent(ADDR));

        Rooms.click(panel, "学习模式");
        tap(panel, "摇头");
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.ir.remoteKey(ADDR, "FAN-SWING"), 5000));
        toast("学习成功");
        Rooms.click(panel, "完成");
        tap(panel, "摇头");
        assertTrue(AppRun.waitFor(() -> "K1 FAN-SWING".equals(AppRun.gateway.ir.lastSent(ADDR)), 3000));

        Rooms.click(panel, "重新学习");
        tap(panel, "摇头");
        // Relearning an existing key first asks for confirmation in a popup.
        AppRun.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定");
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.ir.remoteKey(ADDR, "FAN-SWING-2"), 5000));
        toast("学习成功");
        // The relearned key replaces the old code in the same slot, 00001, instead of adding one.
        assertEquals(Collections.singletonMap("00001", "FAN-SWING-2"), AppRun.gateway.ir.keys(ADDR, storage()));

        Rooms.click(panel, "完成");
        panel.findViewById(R.id.cust_ctrl_panel).performLongClick();
        View key = (View) AppRun.withText(panel.findViewById(R.id.cust_ctrl_panel), "摇头").getParent();
        ((ViewGroup) key.getParent()).getChildAt(1).performClick();
        toast("删除按钮成功");
        // Deleting the only key empties both the app's function list and the transmitter's key
        // map.
        assertEquals(0, DBManager.getInstance().qryFuncs(dev.deviceId).size());
        assertEquals(Collections.emptyMap(), AppRun.gateway.ir.keys(ADDR, storage()));
    }

    @Test
    public void aStudyNoRemoteAnswersTimesOut() throws Exception {
        openRoomWith("空调", "001");
        // No remote key is pressed, so the transmitter's study ends without a reply.
        assertTrue(AppRun.click(row(), "学习"));
        toast("学习失败，2010014:无回包14");
        // A failed study leaves the device unstudied and keeps 学习 on its row.
        assertEquals("N", DBManager.getInstance().qryDevInfo(dev.deviceId).deviceStudyStatus);
        assertTrue(AppRun.texts(room).contains("学习"));
    }

    @Test
    public void aTransmitterThatDoesNotAnswerFailsTheStateQueryAndTheSend() throws Exception {
        openRoomWith("空调", "001");
        study("AC-POWER");
        // The transmitter stops answering after study, so the state query and the send both fail.
        AppRun.gateway.ir.unplug(ADDR);
        CustInfraredCtrlPanelActivity panel = openPanel();
        toast("查询状态失败");
        tap(panel, "电源");
        toast("控制失败");
        // A failed send records nothing at the transmitter.
        assertNull(AppRun.gateway.ir.lastSent(ADDR));
    }
}
