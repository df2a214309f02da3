/*
 * Robolectric tests that drive the room screen with the same taps a user makes, then check what
 * the screen shows and what the gateway held in AppRun.gateway records. Each test first stores a
 * room and its devices through DBManager. It then opens the room through the connected app, the
 * Devices tab and the room card, so the screen loads only after its data is in place. Helpers find
 * a device's row in the light or other list, read which drawable an icon was built from, and turn
 * a hex command into text for comparison. Checks poll with AppRun.waitFor and a time limit,
 * because the gateway's state and the screen change after a tap returns.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.vr.VoiceUI;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import host.AppRun;
import standin.gateway.GatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomDevTest {
    /**
     * Room 客厅 with IR index "0", stored in setUp; each test adds its devices to it before the
     * screen opens.
     */
    private RoomInfo room;
    /**
     * Set by openRoom, or directly in the reconnect test, and read by row and longPressSensor; it
     * stays null until a test opens the room.
     */
    private RoomDevActivity screen;

    @Before
    public void setUp() throws Exception {
        // Runs before the room is stored, because Rooms.room writes through DBManager and takes
        // AppRun.gateway's key.
        AppRun.standIns();
        // The panel test later expects this IR index "0" in the roomIrIndex extra.
        room = Rooms.room("客厅", "0", 0);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private void openRoom() throws Exception {
        // Starts the app connected with ControlService running, opens the Devices tab and taps the
        // 客厅 card; call it only after the test's devices are stored.
        screen = Rooms.openRoom(Rooms.devicesTab(Rooms.connected()), "客厅");
    }

    /** The list row that shows name. */
    private View row(String name) throws Exception {
        // If name does not appear within 3000 ms, this fails with the screen's texts in the
        // message, so a slow screen is not mistaken for a missing row below.
        assertTrue(name + " in " + AppRun.texts(screen), AppRun.waitFor(() -> AppRun.texts(screen).contains(name), 3000));
        // Only the light list and the other list are searched; sensor cells sit in the GridView
        // and are reached through longPressSensor or tapItem instead.
        for (int list : new int[]{R.id.room_dev_light_list, R.id.room_dev_other_list}) {
            ListView l = screen.findViewById(list);
            // getChildCount covers only the rows laid out as views, so a row scrolled out of view
            // is not found.
            for (int i = 0; i < l.getChildCount(); i++) {
                if (AppRun.texts(l.getChildAt(i)).contains(name)) {
                    return l.getChildAt(i);
                }
            }
        }
        // Reached when the name shows somewhere on the screen but in neither list, for example in
        // a sensor cell.
        throw new AssertionError("no row " + name);
    }

    private static int image(View row, int id) {
        // Reads, from the Robolectric shadow, the resource id the icon's drawable was created
        // from, so the test can compare it with R.drawable.dev_on.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String ascii(String hex) {
        // ISO-8859-1 maps each byte to exactly one char, so a command's bytes come out as text
        // that can be compared with a literal string.
        return new String(com.elneria.tfzniot.utils.ZK.hexStringToBytes(hex), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aLightSwitchesOnAndADimmerIsLearnedAndSetsItsLevel() throws Exception {
        // A learned light with code L0000001, route "01" and storage slot "2".
        Rooms.dev(room, "吊灯", "dev_Light", "L0000001", "01", "2");
        // A null code stores the dimmer unlearned (status "N"), so its row offers the 学习 button
        // tapped below.
        DevInfo tgq = Rooms.dev(room, "筒灯", "dev_DimmingLight", null, "", "");
        AppRun.gateway.addDevice("L0000001", 2);
        // The gateway answers the next learn by reporting UPSI with bus id D0000001, route 2 and
        // slot 3; the level check at the end uses D0000001 and route 2.
        AppRun.gateway.study.waiting("UPSI", "D0000001", 2, 3);
        openRoom();
        // AppRun.click returns false when the row has no 学习 view, and assertTrue turns that into a
        // failure.
        assertTrue(AppRun.click(row("筒灯"), "学习"));
        // Rooms.learned also waits for the learn read to end, so the light tap below does not run
        // alongside it.
        assertEquals("D0000001", Rooms.learned(tgq).deviceCode);
        row("吊灯").findViewById(R.id.power_layout).performClick();
        // The gateway is asked about channel 1, matching the light's stored route "01".
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("L0000001", 1), 3000));
        // Finding the row again on each poll keeps the check working if the list redraws its rows
        // after the state change.
        assertTrue(AppRun.waitFor(() -> image(row("吊灯"), R.id.ic_power) == R.drawable.dev_on, 3000));

        SeekBar dimmer = row("筒灯").findViewById(R.id.seekbar);
        // Waiting until the bar is shown means it has been laid out, which the touches below need
        // because they are placed by its width and height.
        assertTrue(AppRun.waitFor(dimmer::isShown, 3000));
        float y = dimmer.getHeight() / 2f;
        // A press at 10% of the width, a move to 60% and a release at 60%, with event times 0, 10
        // and 20, make one drag; on a 200 px bar the finger ends at x = 120.
        dimmer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dimmer.getWidth() * 0.1f, y, 0));
        dimmer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dimmer.getWidth() * 0.6f, y, 0));
        dimmer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, dimmer.getWidth() * 0.6f, y, 0));
        int level = dimmer.getProgress();
        // The check uses a window rather than an exact 60, because the progress taken from x
        // depends on the bar's padding and maximum.
        assertTrue(level > 40 && level < 80);
        // The gateway must end with exactly the progress the bar kept, for D0000001 at route 2.
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.lightLevel("D0000001", 2) == level, 4000));
    }

    @Test
    public void curtainsOpenStopAndCloseAndTheDooyaMotorGetsItsFrames() throws Exception {
        // A relay curtain at route "3"; the checks below use channels 3 and 4 of code C0000001.
        Rooms.dev(room, "窗帘", "dev_Curtain", "C0000001", "3", "6");
        // The Dooya curtain has no code, route or slot, so its taps are checked through the
        // gateway's record for 0101 rather than through channel state.
        Rooms.dev(room, "杜亚窗帘", "dev_dooyaCurtain", "", "", "");
        openRoom();
        // Open turns channel 4 on and leaves 3 off, close swaps the two, and stop turns 3 off
        // again.
        row("窗帘").findViewById(R.id.open_img).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("C0000001", 4), 3000));
        assertFalse(AppRun.gateway.isLightOn("C0000001", 3));
        row("窗帘").findViewById(R.id.close_img).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("C0000001", 3), 3000));
        assertFalse(AppRun.gateway.isLightOn("C0000001", 4));
        row("窗帘").findViewById(R.id.stop_img).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.gateway.isLightOn("C0000001", 3), 3000));

        // frames[i] is the prefix expected after tapping keys[i]: open, then stop, then close.
        String[] frames = {"5500000301", "5500000303", "5500000302"};
        int[] keys = {R.id.open_img, R.id.stop_img, R.id.close_img};
        for (int i = 0; i < keys.length; i++) {
            // Copied into a local because the lambda below cannot capture the changing loop index
            // i.
            String frame = frames[i];
            row("杜亚窗帘").findViewById(keys[i]).performClick();
            // String.valueOf turns a command that has not arrived yet into "null", so the poll
            // keeps waiting instead of throwing on startsWith.
            assertTrue(frame, AppRun.waitFor(() -> String.valueOf(AppRun.gateway.lastCommand("0101")).startsWith(frame), 3000));
        }
    }

    @Test
    public void theLocksOpenOnlyWithTheAdminPasswordAndTheWifiLockBindsFromItsMenu() throws Exception {
        // A wired electronic lock at route "02" and slot "4"; its open command is checked as text.
        Rooms.dev(room, "电子锁", "dev_Elock", "E0000001", "02", "4");
        Rooms.dev(room, "门锁", "dev_Wireless_DoorLock", "a1b2c3", "", "");
        openRoom();
        row("电子锁").findViewById(R.id.power_layout).performClick();
        // The password 000000 is refused with a toast; 123456 then opens the lock.
        Rooms.answer(Rooms.dialogWith("智能电子锁"), R.id.pwd_edit, "000000");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast().toString());
        Rooms.answer(Rooms.dialogWith("智能电子锁"), R.id.pwd_edit, "123456");
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.lastCommand("0403") != null, 3000));
        // ascii turns the bytes recorded for 0403 into text, so the whole frame, which includes
        // the lock's code E0000001, can be compared.
        assertEquals("SPTP-1234-E0000001-1234-efff", ascii(AppRun.gateway.lastCommand("0403")));

        row("门锁").findViewById(R.id.power_layout).performClick();
        // The Wi-Fi lock uses the same password dialog; afterwards the first byte of its bus unit
        // lock-a1b2c3 must be 1.
        Rooms.answer(Rooms.dialogWith("无线门锁"), R.id.pwd_edit, "123456");
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.busUnit("lock-a1b2c3") != null, 3000));
        assertEquals(1, AppRun.gateway.busUnit("lock-a1b2c3")[0]);
        // The long-press menu offers 绑定; once 绑定成功 shows, the first byte of the same bus unit is
        // 6.
        row("门锁").performLongClick();
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "绑定");
        assertTrue(AppRun.waitFor(() -> "绑定成功".equals(Rooms.popText()), 3000));
        assertEquals(6, AppRun.gateway.busUnit("lock-a1b2c3")[0]);
    }

    @Test
    public void theGasValveClosesFromTheSensorGridAndTheHotelFreshAirSendsItsStoredCodes() throws Exception {
        // The gas sensor appears in the sensor grid rather than in a list row, so it is tapped
        // through tapItem.
        Rooms.dev(room, "燃气", "dev_GasSensor", "G0000001", "01", "40");
        DevInfo air = Rooms.dev(room, "新风", "dev_newwind_hotel", "H0000001", "01", "5");
        // A stored function for the fresh-air device that carries code a10101; the low button must
        // send exactly this code, recorded under 0102.
        DBManager.getInstance().addDevFunc(new FuncInfo(0, 0, "低", "newwind_low", "", 0, "a10101", air.deviceId, 0,
                AppRun.gateway.fixedKeyHex(), 0L));
        openRoom();
        GridView sensors = screen.findViewById(R.id.room_dev_sensor_list);
        // Waits for the grid to lay out its first cell before tapping it.
        assertTrue(AppRun.waitFor(() -> sensors.getChildCount() > 0, 2000));
        Rooms.tapItem(sensors, 0);
        assertTrue(AppRun.waitFor(() -> "关闭成功".equals(Rooms.popText()), 3000));
        // Read as text, the close command carries the sensor's code G0000001.
        assertEquals("IRCC-1234-G0000001-1234-1200", ascii(AppRun.gateway.lastCommand("010b")));

        row("新风").findViewById(R.id.low_light_img).performClick();
        assertTrue(AppRun.waitFor(() -> "a10101".equals(AppRun.gateway.lastCommand("0102")), 3000));
    }

    @Test
    public void otherDevicesOpenThePanelOfTheirType() throws Exception {
        // Each row pairs a device type with the panel activity its row must start.
        Object[][] panels = {
                {"dev_Custom", CustomRCPanelActivity.class},
                {"dev_CenterAirCondition", CACRCPanelActivity.class},
                {"dev_CenterAirConditionSX", CACSXRCPanelActivity.class},
                {"dev_GreeAirCondition_DLJ", CACGreeNew2RCPanelActivity.class},
                {"dev_CenterAirCondition_DAKIN", CACDJRCPanelActivity.class},
                {"dev_CenterAirConditionZH", CACZHPanelActivity.class},
                {"dev_Warm", DevWarmRCPanelActivity.class},
                {"dev_YLTemp", DevYLTempRCPanelActivity.class},
                {"dev_warm_ferroli", DevFERROLITempRCPanelActivity.class},
                {"dev_Warm_HL", DevWarmHLRCPanelActivity.class},
                {"dev_newwind_aidishi", DevNewwindAidishiPanelActivity.class},
                {"dev_LanSheNewWind", DevLanSheWindNewPanelActivity.class},
                {"dev_BGMusic", DevBGMusicRCPanelActivity.class},
                {"dev_CenterAirCondition_MEDIA", CACMediaRCPanelActivity.class},
                {"dev_GreeAirCondition", CACGreeRCPanelActivity.class},
                {"dev_CenterAirConditionH2M1C", CACH2M1RCPanelActivity.class},
                {"dev_BGMusic2", DevBGMusic2RCPanelActivity.class},
                {"dev_HaiLinAirCondition", HLWKQPanelActivity.class},
                {"dev_Custom_infrare2", CustInfraredCtrlPanelActivity.class}};
        for (int i = 0; i < panels.length; i++) {
            // The names 设备0, 设备1 and so on tie each tap's check to its row; all the devices share
            // the code 01-02.
            Rooms.dev(room, "设备" + i, (String) panels[i][0], "01-02", "", "");
        }
        openRoom();
        ListView others = screen.findViewById(R.id.room_dev_other_list);
        // All 19 rows must be laid out at once, because tapItem picks the child at position minus
        // the first visible position.
        assertTrue(AppRun.waitFor(() -> others.getChildCount() == panels.length, 3000));
        for (int i = 0; i < panels.length; i++) {
            Rooms.tapItem(others, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by its own tap.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The device type is the failure message, so a mismatch names the type that opened the
            // wrong panel.
            assertEquals(panels[i][0].toString(), ((Class<?>) panels[i][1]).getName(), started.getComponent().getClassName());
            assertEquals("设备" + i, ((DevInfo) started.getSerializableExtra("dev_info")).deviceName);
            assertEquals("0", started.getStringExtra("roomIrIndex"));
        }
    }

    @Test
    public void longPressRenamesADeviceAndDeletesALearnedSensorOnTheGatewayToo() throws Exception {
        Rooms.dev(room, "吊灯", "dev_Light", "L0000001", "01", "2");
        // A learned sensor at slot 33, also registered with the gateway so that its deletion can
        // be checked there.
        Rooms.dev(room, "温湿度", "dev_GanYing", "T0000001", "01", "33");
        AppRun.gateway.addDevice("T0000001", 33);
        openRoom();
        row("吊灯").performLongClick();
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "修改名称");
        // Confirms the rename with 主灯; row then waits until the list shows the new name.
        Rooms.answer(Rooms.dialogWith("修改该设备名称"), R.id.name_edit, "主灯");
        row("主灯");
        // The test takes the first stored device of the room to be the light, which was added
        // first.
        assertEquals("主灯", DBManager.getInstance().obtainDevList(room.roomId).get(0).deviceName);

        longPressSensor(0);
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "删除设备");
        // As with the locks, 000000 is refused with a toast, and the sensor remains until 123456
        // is given.
        Rooms.answer(Rooms.dialogWith("删除该设备"), R.id.pwd_edit, "000000");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast().toString());
        Rooms.answer(Rooms.dialogWith("删除该设备"), R.id.pwd_edit, "123456");
        // The sensor leaves the gateway, the screen and the database, so the room's stored device
        // count drops to 1 and only the light is left.
        assertTrue(AppRun.waitFor(() -> !AppRun.gateway.hasDevice("T0000001"), 3000));
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(screen).contains("温湿度"), 2000));
        assertEquals(1, DBManager.getInstance().obtainDevList(room.roomId).size());
        assertEquals(1, DBManager.getInstance().qryRoomDevCountById(room.roomId));
    }

    @Test
    public void aSensorStaysWhenTheGatewayDoesNotAnswerItsDeletion() throws Exception {
        Rooms.dev(room, "温湿度", "dev_GanYing", "T0000001", "01", "33");
        AppRun.gateway.addDevice("T0000001", 33);
        // A one-second socket timeout lets the unanswered delete fail within the 4000 ms wait
        // below.
        Constants.getInstance().soTimeout = 1000;
        openRoom();
        // The gateway stops only after the room has opened, so the screen loads normally and only
        // the delete gets no answer.
        AppRun.gateway.stop();
        longPressSensor(0);
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "删除设备");
        Rooms.answer(Rooms.dialogWith("删除该设备"), R.id.pwd_edit, "123456");
        // The failed delete broadcasts HomeActivity.TO_CONNECT, which asked finds among every
        // broadcast the application sent.
        assertTrue(AppRun.waitFor(() -> asked(HomeActivity.TO_CONNECT), 4000));
        assertTrue(AppRun.texts(screen).contains("温湿度"));
        assertEquals(1, DBManager.getInstance().obtainDevList(room.roomId).size());
    }

    @Test
    public void theReadingsRefreshWhenTheLightStatusIsAskedFor() throws Exception {
        Rooms.dev(room, "温湿度", "dev_GanYing", "T0000001", "01", "33");
        AppRun.gateway.addDevice("T0000001", 33);
        openRoom();
        // Before any reading is set, the cell shows 0.0℃/0.0%.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("0.0℃/0.0%"), 3000));
        AppRun.gateway.setSensor(33, "00ff0258");
        // The VR_GET_LIGHT_STATUS broadcast makes the screen read the gateway again, so the new
        // reading appears without reopening the room.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(VoiceUI.VR_GET_LIGHT_STATUS));
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("25.5℃/60.0%"), 3000));
    }

    @Test
    public void aLightPressedWhileUnconnectedIsSwitchedOnceTheAppHasReconnected() throws Exception {
        Rooms.dev(room, "吊灯", "dev_Light", "L0000001", "01", "2");
        AppRun.gateway.addDevice("L0000001", 2);
        String key = AppRun.gateway.fixedKeyHex();
        SystemPreference.setString(RuntimeEnvironment.getApplication(), Constants.getInstance().DEFAULT_KEY, key);
        DBManager.getInstance().addZkInfo(new ZkInfo(key, "", "", "Y", "127.0.0.1", "", "", 10086, 3345, "", "", "", 0L));
        // A one-second timeout keeps the failed connect at startup short.
        Constants.getInstance().soTimeout = 1000;
        // Stopped before the app starts, so the first connection attempt fails.
        AppRun.gateway.stop();
        HomeActivity home = AppRun.start();
        AppRun.service(ControlService.class);
        // Waits for the startup dialog to close after that attempt; isGettedDamKey is still false
        // because no key was obtained.
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() == null, 4000));
        assertFalse(BoniApplication.getInstance().isGettedDamKey);
        // The gateway comes back on its default port only after the failed start.
        AppRun.gateway.start(GatewayServer.DEFAULT_PORT);
        screen = Rooms.openRoom(Rooms.devicesTab(home), "客厅");
        row("吊灯").findViewById(R.id.power_layout).performClick();
        // The tap first shows 正在尝试重新连接; the light switches only once the app has reconnected, and
        // isGettedDamKey is then true.
        assertEquals("正在尝试重新连接", Rooms.popText());
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("L0000001", 1), 5000));
        assertTrue(BoniApplication.getInstance().isGettedDamKey);
    }

    private void longPressSensor(int index) throws Exception {
        GridView sensors = screen.findViewById(R.id.room_dev_sensor_list);
        // Waits until the grid has laid out more than index cells; the cell at index is taken as
        // the item at that position, which holds while the grid starts at its top.
        assertTrue(AppRun.waitFor(() -> sensors.getChildCount() > index, 2000));
        sensors.getChildAt(index).performLongClick();
    }

    private static boolean asked(String action) {
        // Robolectric records every broadcast the application sent in this test, so an action sent
        // before this call is still found.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
