/*
 * Checks the central air-conditioner panels against Modbus-style units attached to the gateway's
 * bus: setUp attaches a VrfGateway at address 3 and seeds the unit that the device code "3-12"
 * reaches, and the brand test attaches one more gateway per brand. Each test opens panels through
 * BusPanels, presses keys or drags the fan bar, then checks both the register the panel wrote and
 * the text it shows after reading the unit back. settled() is called between panels and before
 * tearDown because panels read replies off one shared socket, so an exchange still running would
 * take the next panel's answer.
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

import java.util.concurrent.Callable;

import host.AppRun;
import standin.gateway.BusDevices;
import standin.gateway.BusDevices.VrfGateway;

import static com.elneria.tfzniot.ui.activity.control.BusPanels.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Central air-conditioning panels, opened from the room screen, against the units behind the gateway's bus. */
@RunWith(RobolectricTestRunner.class)
public class CentralAirPanelsTest {
    /**
     * Attached before every test, so the VRF panel is answered even in tests that add other brands
     * alongside it.
     */
    private VrfGateway vrf;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        vrf = AppRun.gateway.bus.attach(3, new VrfGateway(1));
        // Written to registers 0 to 4 in order; the panel first shows the unit off with 27℃, and
        // the tests later read the set point back as 24, the mode as 1 and the fan as 4.
        int[] offCool24Low27 = {2, 24, 1, 4, 27};
        for (int reg = 0; reg < offCool24Low27.length; reg++) {
            vrf.set(12, 3, reg, offCool24Low27[reg]);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Waiting first keeps any panel thread from still talking to the socket when the app
        // stops.
        settled();
        AppRun.stop();
    }

    private boolean unit(int reg, int value) throws Exception {
        // Writes reach the unit from the panel's own thread, so the register is polled for up to 6
        // s instead of read once.
        return AppRun.waitFor(() -> vrf.get(12, 3, reg) == value, 6000);
    }

    @Test
    public void panelSwitchesTheUnitStepsItsSetPointModeAndFanAndShowsWhatItReports() throws Exception {
        Activity panel = open(Rooms.connected(), device("中央空调", "dev_CenterAirCondition", "3-12"));
        assertTrue(shows(panel, "已关机") && shows(panel, "27℃"));
        press(panel, R.id.power_btn);
        // Switching on makes the panel read the unit back, which is when the set point of 24
        // appears.
        assertTrue(unit(VrfGateway.STATUS, 1) && shows(panel, "24℃"));
        press(panel, R.id.temp_inc_btn);
        assertTrue(unit(VrfGateway.SET_POINT, 25) && shows(panel, "25℃"));
        press(panel, R.id.temp_dec_btn);
        assertTrue(unit(VrfGateway.SET_POINT, 24) && shows(panel, "24℃"));
        press(panel, R.id.hot_btn);
        assertTrue(unit(VrfGateway.MODE, 8) && AppRun.waitFor(() -> icon(panel, R.id.hot_btn) == R.drawable.ic_hot_on, 3000));
        // Bar progress and the fan register differ in scale: progress 2 is written as fan value 1.
        drag((SeekBar) panel.findViewById(R.id.seekbar), 2);
        assertTrue(unit(VrfGateway.FAN, 1));
        // The room temperature is changed behind the panel, so 29℃ can come only from the query
        // key's readback.
        vrf.set(12, 3, VrfGateway.ROOM, 29);
        press(panel, R.id.qry_btn);
        assertTrue(shows(panel, "29℃"));
        // The readback must leave the fan bar where the drag put it.
        assertEquals(2, ((SeekBar) panel.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void eachBrandPanelReadsItsUnitAndSwitchesItOn() throws Exception {
        HomeActivity home = Rooms.connected();
        BusDevices.SxGateway sx = AppRun.gateway.bus.attach(3, new BusDevices.SxGateway());
        // Power word first at 0x10; the set point and room temperature sit in the high byte, e.g.
        // 24 << 8 = 6144 for 24℃.
        int[] sxWords = {0, 1, 3, 0xffff, 24 << 8, 27 << 8};
        for (int i = 0; i < sxWords.length; i++) {
            sx.set(12, 3, 0x10 + i, sxWords[i]);
        }
        BusDevices.GreeGateway gree = AppRun.gateway.bus.attach(3, new BusDevices.GreeGateway(1));
        // Six registers per unit, indexed by line and unit: (3 * 32 + 12) * 6 = 648.
        int greeUnit = (3 * 32 + 12) * 6;
        setAll(gree, greeUnit, 2, 24, 1, 4, 27);
        BusDevices.Modbus greeDlj = AppRun.gateway.bus.attach(3, new BusDevices.Modbus(2));
        // Unit address (3 - 1) * 0x19 + 0x66 = 152; status 0x55 is off and the on check expects
        // 0xaa there.
        int dljUnit = (3 - 1) * 0x19 + 0x66;
        setAll(greeDlj, dljUnit, 0x55, 1, 240, 2);
        // Temperatures here are in tenths: 240 and 270 must show as 24℃ and 27℃.
        greeDlj.set(dljUnit + 14, 270);
        BusDevices.H2M1Gateway h2m1 = AppRun.gateway.bus.attach(3, new BusDevices.H2M1Gateway(0x32));
        // 40002 + (64 + 3) * 91 = 46099; the room temperature 27 is 18 registers further on.
        int h2m1Unit = 40002 + (1 * 64 + 3) * 91;
        setAll(h2m1, h2m1Unit, 0, 2, 8, 0, 0, 0, 24);
        h2m1.set(h2m1Unit + 18, 27);
        // The Midea gateway sits at bus address 1, not 3; its unit register is 3 * 0x20 + 1 = 97,
        // and the room temperature (27 + 20) * 2 = 94 must show as 27℃.
        BusDevices.MideaGateway midea = AppRun.gateway.bus.attach(1, new BusDevices.MideaGateway(1));
        setAll(midea, 3 * 0x20 + 1, 0x08, 4, 24, (27 + 20) * 2);

        // the Gree multi-split panel re-reads its unit 4 s after a write, so it comes last
        DevInfo[] devs = {device("大金", "dev_CenterAirCondition_DAKIN", "3-12"), device("SX", "dev_CenterAirConditionSX", "3-12"),
                device("格力", "dev_GreeAirCondition", "3-12"), device("H2M1", "dev_CenterAirConditionH2M1C", "3-1"),
                device("美的", "dev_CenterAirCondition_MEDIA", "3-12"), device("格力多联机", "dev_GreeAirCondition_DLJ", "3-2")};
        // Indexed in step with devs: on[i] is the register check for devs[i] after its power key.
        Callable<?>[] on = {() -> vrf.get(12, 3, VrfGateway.STATUS) == 1, () -> sx.get(12, 3, 0x10) == 1,
                () -> gree.get(greeUnit) == 1, () -> h2m1.get(h2m1Unit) == 1, () -> midea.get(3 * 0x20 + 1) == 0x90,
                () -> greeDlj.get(dljUnit) == 0xaa};
        Activity room = room(home, devs);
        for (int i = 0; i < devs.length; i++) {
            Activity panel = panel(room, devs[i]);
            // the multi-split unit is off, which its panel shows on the power key alone
            assertTrue(devs[i].deviceName, AppRun.waitFor(() -> panel instanceof CACGreeNew2RCPanelActivity
                    ? icon(panel, R.id.power_btn) == R.drawable.ic_btn_power_on : AppRun.texts(panel).contains("27℃"), 6000));
            press(panel, R.id.power_btn);
            assertTrue(devs[i].deviceName, AppRun.waitFor((Callable<Boolean>) on[i], 6000));
            assertTrue(devs[i].deviceName, shows(panel, "24℃") && shows(panel, "27℃"));
            // Each panel is closed and the bus left idle before the next opens, so replies cannot
            // cross between panels.
            panel.finish();
            assertTrue(settled());
        }
    }

    @Test
    public void aKeyLeavesTheScreenFreeWhileTheGatewayIsSilent() throws Exception {
        DevInfo[] devs = {device("大金", "dev_CenterAirCondition_DAKIN", "3-12"), device("SX", "dev_CenterAirConditionSX", "3-12"),
                device("H2M1", "dev_CenterAirConditionH2M1C", "3-1")};
        Activity room = room(Rooms.connected(), devs);
        Activity[] panels = {panel(room, devs[0]), panel(room, devs[1]), panel(room, devs[2])};
        // With the gateway stopped every exchange goes unanswered; the press must still return
        // within 3 s, so the panel may not wait for the reply on the main thread.
        AppRun.gateway.stop();
        for (Activity panel : panels) {
            // An earlier panel's exchange still running would be counted in this panel's timing,
            // so the bus is settled first.
            assertTrue(settled());
            long start = System.currentTimeMillis();
            press(panel, R.id.power_btn);
            assertTrue(panel.getLocalClassName(), System.currentTimeMillis() - start < 3000);
        }
    }

    private static void setAll(BusDevices.Modbus device, int from, int... values) {
        // Writes values to consecutive registers starting at from.
        for (int i = 0; i < values.length; i++) {
            device.set(from + i, values[i]);
        }
    }

    @Test
    public void greeStatusWhoseCrcComesHighByteFirstIsRefused() throws Exception {
        BusDevices.GreeGateway gree = new BusDevices.GreeGateway(1);
        setAll(gree, (3 * 32 + 12) * 6, 2, 24, 1, 4, 27);
        // Each reply keeps its body but swaps its last two bytes, putting the CRC high byte first;
        // a null answer passes through unchanged.
        AppRun.gateway.bus.attach(3, frame -> {
            byte[] a = gree.answer(frame);
            if (a != null) {
                byte low = a[a.length - 2];
                a[a.length - 2] = a[a.length - 1];
                a[a.length - 1] = low;
            }
            return a;
        });
        Activity panel = open(Rooms.connected(), device("格力", "dev_GreeAirCondition", "3-12"));
        assertTrue(settled());
        // The panel must drop the swapped frame, so the seeded 27℃ never appears.
        assertFalse(AppRun.texts(panel).contains("27℃"));
    }

    @Test
    public void inSceneEditingAKeyIsRecordedNotSentAndReturnedToTheScene() throws Exception {
        DevInfo dev = device("中央空调", "dev_CenterAirCondition", "3-12");
        room(Rooms.connected(), dev);
        SceneInfo scene = new SceneInfo("回家", "scene_01", 0L, dev.zkId, 1);
        DBManager.getInstance().addScene(scene);
        // The unit is on, so the panel shows its set point while editing.
        vrf.set(12, 3, VrfGateway.STATUS, 1);
        // editing opens the panel with the extras scene editing gives it, outside the room screen.
        Activity panel = editing(CACRCPanelActivity.class, dev, scene);
        assertTrue(shows(panel, "24℃"));
        // a fan step as the first key, with no key highlighted yet
        drag((SeekBar) panel.findViewById(R.id.seekbar), 2);
        press(panel, R.id.hot_btn);
        assertEquals(R.drawable.ic_hot_on, icon(panel, R.id.hot_btn));
        // In editing the query key ends the panel and returns the recorded keys instead of
        // querying the unit.
        press(panel, R.id.qry_btn);
        assertTrue(panel.isFinishing());
        assertEquals(CACZHPanelActivity.PATTERN_RESULT_CODE, Shadows.shadowOf(panel).getResultCode());
        // The first recorded key is the fan drag, whose function code is 7.
        assertEquals(7, recordedKey(panel));
        assertTrue(settled());
        // Mode and fan keep their seeded 1 and 4: in editing, keys are recorded and never sent to
        // the unit.
        assertEquals(1, vrf.get(12, 3, VrfGateway.MODE));
        assertEquals(4, vrf.get(12, 3, VrfGateway.FAN));
    }
}
