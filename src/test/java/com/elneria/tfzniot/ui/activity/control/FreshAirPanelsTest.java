/*
 * Drives the fresh-air panels through their UI and checks both ends. Each test attaches a Modbus
 * unit to the gateway's bus and opens the panel for a device whose address string matches the
 * number the unit was built with. It then presses keys or drags the fan bar, and polls the unit's
 * registers and the panel's texts and icons. AppRun.standIns() runs before each test, and
 * settled() then AppRun.stop() run after it. Register and icon waits allow 6000 ms; the test with
 * no unit on the bus allows 10000 ms for its dialog to close.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.widget.SeekBar;

import com.elneria.tfzniot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppRun;
import standin.gateway.BusDevices;

import static com.elneria.tfzniot.ui.activity.control.BusPanels.*;
import static org.junit.Assert.assertTrue;

/** Fresh-air panels, opened from the room screen, against the ventilation units on the gateway's bus. */
@RunWith(RobolectricTestRunner.class)
public class FreshAirPanelsTest {
    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() throws Exception {
        settled();
        AppRun.stop();
    }

    /**
     * Polls the given register until it equals value, for at most 6000 ms, and returns
     * AppRun.waitFor's answer, so a timeout fails the caller's assertTrue instead of throwing
     * here.
     */
    private static boolean holds(BusDevices.Modbus unit, int reg, int value) throws Exception {
        return AppRun.waitFor(() -> unit.get(reg) == value, 6000);
    }

    @Test
    public void aldesPanelRunsAutoManualTimerAndFanAndShowsTheUnitsReadings() throws Exception {
        // The unit is built with 3, which is the address string "3" passed to device() below.
        BusDevices.AldesUnit unit = AppRun.gateway.bus.attach(2, new BusDevices.AldesUnit(3));
        unit.set(0x0d, 450);
        unit.set(0x0e, 22);
        Activity panel = open(Rooms.connected(), device("新风", "dev_newwind_aidishi", "3"));
        // Registers 0x0d and 0x0e were set before the panel opened, so "450" and "22" can only
        // come from the panel reading the unit.
        assertTrue(shows(panel, "450") && shows(panel, "22") && shows(panel, "已停止"));
        press(panel, R.id.automatic_btn);
        // && short-circuits, so the icon is only polled once register 0x0b has reached 1: each
        // step checks the unit's write first, then the panel's redraw.
        assertTrue(holds(unit, 0x0b, 1)
                && AppRun.waitFor(() -> icon(panel, R.id.automatic_btn) == R.drawable.ic_automatic, 6000));
        press(panel, R.id.manual_btn);
        assertTrue(holds(unit, 0x0b, 2) && AppRun.waitFor(() -> icon(panel, R.id.manual_btn) == R.drawable.ic_manual, 6000));
        // Dragging the bar to position 2 is expected to leave 3 in register 0x0c, one more than
        // the bar position.
        drag((SeekBar) panel.findViewById(R.id.seekbar), 2);
        assertTrue(holds(unit, 0x0c, 3) && shows(panel, "高速"));
        press(panel, R.id.timing_btn);
        assertTrue(holds(unit, 0x0b, 3) && AppRun.waitFor(() -> icon(panel, R.id.timing_btn) == R.drawable.ic_timing_off, 6000));
        press(panel, R.id.switch_btn);
        assertTrue(holds(unit, 0x0b, 0) && AppRun.waitFor(() -> icon(panel, R.id.switch_btn) == R.drawable.ic_switch_off, 6000));
    }

    @Test
    public void lanShePanelSwitchesTheUnitAndShowsItsModeFanAndTemperature() throws Exception {
        BusDevices.Modbus unit = AppRun.gateway.bus.attach(2, new BusDevices.Modbus(4));
        // These two registers are preset before opening, and the panel first shows "无数据".
        unit.set(0x9c40, 45);
        unit.set(0x9c45, 1);
        Activity panel = open(Rooms.connected(), device("蓝舍新风", "dev_LanSheNewWind", "4"));
        assertTrue(shows(panel, "无数据"));
        press(panel, R.id.power_btn);
        // Pressing power is expected to put 1 in register 0x9c42, and the panel then shows "25℃"
        // and "手动 低风".
        assertTrue(holds(unit, 0x9c42, 1) && shows(panel, "25℃") && shows(panel, "手动 低风"));
        press(panel, R.id.auto_btn);
        assertTrue(holds(unit, 0x9c44, 1) && shows(panel, "自动 低风"));
    }

    @Test
    public void lanShePanelWithNoUnitOnTheBusClosesItsQueryDialog() throws Exception {
        // No unit is attached at address 4 in this test, yet the panel's query dialog must still
        // close.
        open(Rooms.connected(), device("蓝舍新风", "dev_LanSheNewWind", "4"));
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() == null, 10000));
    }
}
