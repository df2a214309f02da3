/*
 * Drives the thermostat and floor-heating panels through their UI against Modbus units, and one
 * custom thermostat, attached to the gateway's bus. Each device's address string is the hex of the
 * unit's number: 5 gives "5", 0x0c gives "c" and 0x12 gives "12". The first two tests press keys
 * and then poll registers and texts. The third opens panels in scene editing, where a key is
 * recorded and handed back as the activity's result. It then checks that the units' registers
 * never changed. setUp and tearDown bracket every test with AppRun.standIns(), then settled() and
 * AppRun.stop().
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.widget.SeekBar;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


import host.AppRun;
import standin.gateway.BusDevices;
import standin.gateway.BusDevices.YlThermostat;

import static com.elneria.tfzniot.ui.activity.control.BusPanels.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Thermostat and floor-heating panels, opened from the room screen, against the thermostats on the gateway's bus. */
@RunWith(RobolectricTestRunner.class)
public class HeatingPanelsTest {
    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() throws Exception {
        settled();
        AppRun.stop();
    }

    /** A Hailin thermostat at address 5: off, cooling, set point 24 (high byte of register 4), fan 2, room 27. */
    private static BusDevices.Modbus hailin() {
        // Values are packed into the high byte: 24 << 8 is 6144 and 27 << 8 is 6912. The low bytes
        // stay zero, so shifting back with >> 8 yields 24 and 27.
        BusDevices.Modbus t = AppRun.gateway.bus.attach(3, new BusDevices.Modbus(5));
        t.set(2, 0);
        t.set(3, 1);
        t.set(4, 24 << 8);
        t.set(5, 2);
        t.set(9, 27 << 8);
        return t;
    }

    /**
     * Polls register reg of t until it equals value, for at most 6000 ms, and returns whether it
     * did.
     */
    private static boolean holds(BusDevices.Modbus t, int reg, int value) throws Exception {
        return AppRun.waitFor(() -> t.get(reg) == value, 6000);
    }

    @Test
    public void thermostatPanelSwitchesStepsSetsModeAndFanAndShowsWhatItReports() throws Exception {
        BusDevices.Modbus t = hailin();
        Activity panel = open(Rooms.connected(), device("海林温控器", "dev_HaiLinAirCondition", "5"));
        assertTrue(shows(panel, "已关机") && shows(panel, "27℃"));
        press(panel, R.id.power_btn);
        // "24℃" is the set point from the high byte of register 4, shown only once the panel is
        // on.
        assertTrue(holds(t, 2, 1) && shows(panel, "24℃"));
        press(panel, R.id.temp_inc_btn);
        // Only the high byte is compared: one step up should give 25 << 8 = 6400, which shifts
        // back to 25.
        assertTrue(AppRun.waitFor(() -> t.get(4) >> 8 == 25, 6000) && shows(panel, "25℃"));
        press(panel, R.id.temp_dec_btn);
        assertTrue(AppRun.waitFor(() -> t.get(4) >> 8 == 24, 6000) && shows(panel, "24℃"));
        press(panel, R.id.hot_btn);
        // Register 3 moves from 1, as hailin() set it, to 2.
        assertTrue(holds(t, 3, 2) && AppRun.waitFor(() -> icon(panel, R.id.hot_btn) == R.drawable.ic_hot_on, 3000));
        drag((SeekBar) panel.findViewById(R.id.seekbar), 3);
        // Bar position 3 is expected to put 1 in register 5.
        assertTrue(holds(t, 5, 1));
        // The room reading changes on the device only. The panel shows 22℃ only after qry_btn
        // makes it read again, and the fan bar must still be at 3 after that read.
        t.set(9, 22 << 8);
        press(panel, R.id.qry_btn);
        assertTrue(shows(panel, "22℃") && ((SeekBar) panel.findViewById(R.id.seekbar)).getProgress() == 3);
    }

    @Test
    public void eachHeatingPanelReadsItsThermostatAndSwitchesItOn() throws Exception {
        HomeActivity home = Rooms.connected();
        BusDevices.Modbus hailin = hailin();
        BusDevices.Modbus ferroli = AppRun.gateway.bus.attach(1, new BusDevices.Modbus(0x0c));
        // The room temperature is sent as a float split over two input registers, high word first.
        // Float.floatToIntBits(26.5f) is 0x41D40000, so >>> 16 gives 0x41D4 and & 0xffff gives 0.
        int room = Float.floatToIntBits(26.5f);
        ferroli.setInput(0, room >>> 16);
        ferroli.setInput(1, room & 0xffff);
        YlThermostat yl = AppRun.gateway.bus.attach(1, new YlThermostat(0x12));
        yl.set(YlThermostat.SET_POINT, 22);
        DevInfo hl = device("海林地暖", "dev_Warm_HL", "5"), fe = device("博罗力地暖", "dev_warm_ferroli", "c"),
                ylt = device("地暖", "dev_YLTemp", "12");
        // All three panels open from this single room screen. Each one is finished before the next
        // is opened.
        Activity roomDev = room(home, hl, fe, ylt);

        Activity panel = panel(roomDev, hl);
        assertTrue(shows(panel, "27℃"));
        press(panel, R.id.power_btn);
        assertTrue(holds(hailin, 2, 1) && shows(panel, "24℃"));
        panel.finish();

        Activity warm = panel(roomDev, fe);
        // "26.5" shows the panel rebuilding the float from the two input registers split above.
        assertTrue(shows(warm, "已关机") && shows(warm, "26.5"));
        press(warm, R.id.power_btn);
        assertTrue(holds(ferroli, 0, 1)
                && AppRun.waitFor(() -> icon(warm, R.id.power_btn) == R.drawable.ic_btn_power_off, 6000));
        warm.finish();

        Activity ylPanel = panel(roomDev, ylt);
        assertTrue(shows(ylPanel, "已关机"));
        press(ylPanel, R.id.power_btn);
        // Power-on is expected to leave 0x10 in FLAGS, and the 22 written to SET_POINT before
        // opening then appears as "22℃".
        assertTrue(AppRun.waitFor(() -> yl.get(YlThermostat.FLAGS) == 0x10, 6000) && shows(ylPanel, "22℃"));
        press(ylPanel, R.id.temp_inc_btn);
        assertTrue(AppRun.waitFor(() -> yl.get(YlThermostat.SET_POINT) == 23, 6000) && shows(ylPanel, "23℃"));
    }

    @Test
    public void inSceneEditingAKeyIsRecordedNotSentAndTheThermostatPanelReturnsIt() throws Exception {
        BusDevices.Modbus hailin = hailin(), ferroli = AppRun.gateway.bus.attach(1, new BusDevices.Modbus(0x0c));
        DevInfo hl = device("海林温控器", "dev_HaiLinAirCondition", "5"), fe = device("博罗力地暖", "dev_warm_ferroli", "c");
        room(Rooms.connected(), hl, fe);
        // The scene belongs to the same gateway as the thermostat (hl.zkId).
        SceneInfo scene = new SceneInfo("回家", "scene_01", 0L, hl.zkId, 1);
        DBManager.getInstance().addScene(scene);
        Activity panel = editing(HLWKQPanelActivity.class, hl, scene);
        press(panel, R.id.hot_btn);
        // In editing, the icon changes at once with no wait, because nothing goes to the bus.
        assertEquals(R.drawable.ic_hot_on, icon(panel, R.id.hot_btn));
        press(panel, R.id.qry_btn);
        // qry_btn ends the panel with PATTERN_RESULT_CODE, and the recorded key, 7, comes back
        // through recordedKey.
        assertTrue(panel.isFinishing());
        assertEquals(HLWKQPanelActivity.PATTERN_RESULT_CODE, Shadows.shadowOf(panel).getResultCode());
        assertEquals(7, recordedKey(panel));

        // the floor-heating panel records its keys the same way (it has no key that hands them back)
        Activity warm = editing(DevFERROLITempRCPanelActivity.class, fe, scene);
        press(warm, R.id.power_btn);
        press(warm, R.id.temp_inc_btn);
        // After two presses, the later key shows btn_rc_add and the earlier power key shows
        // ic_btn_power_null.
        assertEquals(R.drawable.btn_rc_add, icon(warm, R.id.temp_inc_btn));
        assertEquals(R.drawable.ic_btn_power_null, icon(warm, R.id.power_btn));
        assertTrue(settled());
        // Register 3 still holds 1 from hailin() and ferroli's register 0 is still 0, so neither
        // editing session wrote to a unit.
        assertEquals(1, hailin.get(3));
        assertEquals(0, ferroli.get(0));
    }
}
