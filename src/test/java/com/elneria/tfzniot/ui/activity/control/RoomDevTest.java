package com.elneria.tfzniot.ui.activity.control;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomDevTest {
    private RoomInfo room;
    private RoomDevActivity screen;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        room = Rooms.room("客厅", "0", 0);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private void openRoom() throws Exception {
        screen = Rooms.openRoom(Rooms.devicesTab(Rooms.connected()), "客厅");
    }

    /** The list row that shows name. */
    private View row(String name) throws Exception {
        assertTrue(name, AppRun.waitFor(() -> AppRun.texts(screen).contains(name), 3000));
        for (int list : new int[]{R.id.room_dev_light_list, R.id.room_dev_other_list}) {
            ListView l = screen.findViewById(list);
            for (int i = 0; i < l.getChildCount(); i++) {
                if (Rooms.texts(l.getChildAt(i)).contains(name)) {
                    return l.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String ascii(String hex) {
        return new String(com.elneria.tfzniot.utils.ZK.hexStringToBytes(hex), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aLightSwitchesOnAndADimmerSetsItsLevel() throws Exception {
        Rooms.dev(room, "吊灯", "dev_Light", "L0000001", "01", "2");
        Rooms.dev(room, "筒灯", "dev_DimmingLight", "D0000001", "02", "3");
        AppRun.gateway.addDevice("L0000001", 2);
        openRoom();
        row("吊灯").findViewById(R.id.power_layout).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("L0000001", 1), 3000));
        assertTrue(AppRun.waitFor(() -> image(row("吊灯"), R.id.ic_power) == R.drawable.dev_on, 3000));

        SeekBar dimmer = row("筒灯").findViewById(R.id.seekbar);
        float y = dimmer.getHeight() / 2f;
        dimmer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dimmer.getWidth() * 0.1f, y, 0));
        dimmer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dimmer.getWidth() * 0.6f, y, 0));
        dimmer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, dimmer.getWidth() * 0.6f, y, 0));
        int level = dimmer.getProgress();
        assertTrue(level > 40 && level < 80);
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.lightLevel("D0000001", 2) == level, 4000));
    }

    @Test
    public void curtainsOpenStopAndCloseAndTheDooyaMotorGetsItsFrames() throws Exception {
        Rooms.dev(room, "窗帘", "dev_Curtain", "C0000001", "3", "6");
        Rooms.dev(room, "杜亚窗帘", "dev_dooyaCurtain", "", "", "");
        openRoom();
        row("窗帘").findViewById(R.id.open_img).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("C0000001", 4), 3000));
        assertFalse(AppRun.gateway.isLightOn("C0000001", 3));
        row("窗帘").findViewById(R.id.close_img).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("C0000001", 3), 3000));
        assertFalse(AppRun.gateway.isLightOn("C0000001", 4));
        row("窗帘").findViewById(R.id.stop_img).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.gateway.isLightOn("C0000001", 3), 3000));

        String[] frames = {"5500000301", "5500000303", "5500000302"};
        int[] keys = {R.id.open_img, R.id.stop_img, R.id.close_img};
        for (int i = 0; i < keys.length; i++) {
            String frame = frames[i];
            row("杜亚窗帘").findViewById(keys[i]).performClick();
            assertTrue(frame, AppRun.waitFor(() -> String.valueOf(AppRun.gateway.lastCommand("0101")).startsWith(frame), 3000));
        }
    }

    @Test
    public void theLocksOpenOnlyWithTheAdminPasswordAndTheWifiLockBindsFromItsMenu() throws Exception {
        Rooms.dev(room, "电子锁", "dev_Elock", "E0000001", "02", "4");
        Rooms.dev(room, "门锁", "dev_Wireless_DoorLock", "a1b2c3", "", "");
        openRoom();
        row("电子锁").findViewById(R.id.power_layout).performClick();
        Rooms.answer(Rooms.dialogWith("智能电子锁"), R.id.pwd_edit, "000000");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast().toString());
        Rooms.answer(Rooms.dialogWith("智能电子锁"), R.id.pwd_edit, "123456");
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.lastCommand("0403") != null, 3000));
        assertEquals("SPTP-1234-E0000001-1234-efff", ascii(AppRun.gateway.lastCommand("0403")));

        row("门锁").findViewById(R.id.power_layout).performClick();
        Rooms.answer(Rooms.dialogWith("无线门锁"), R.id.pwd_edit, "123456");
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.busUnit("lock-a1b2c3") != null, 3000));
        assertEquals(1, AppRun.gateway.busUnit("lock-a1b2c3")[0]);
        row("门锁").performLongClick();
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "绑定");
        assertTrue(AppRun.waitFor(() -> "绑定成功".equals(Rooms.popText()), 3000));
        assertEquals(6, AppRun.gateway.busUnit("lock-a1b2c3")[0]);
    }
}
