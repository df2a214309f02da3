/*
 * Robolectric tests that pair sensors and meters from the room screen's sensor grid, then check
 * what is stored and shown. Each test stores unlearned devices through Rooms.dev with a null code.
 * It queues on AppRun.gateway.study the report the gateway gives to the next learn, and sets
 * readings, all before the room opens. A tap on a grid cell starts a learn, and Rooms.learned
 * waits until the device is stored as learned and its learn read has ended. The test then checks
 * the stored code, route and slot, and the reading on screen; the unanswered-study test instead
 * stops the gateway and expects the device to stay unlearned.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.widget.GridView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.vr.VoiceUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SensorPairingTest {
    private RoomInfo room;
    private RoomDevActivity screen;

    @Before
    public void setUp() throws Exception {
        // Runs before the room is stored, because Rooms.room takes AppRun.gateway's key.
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

    private GridView grid() throws Exception {
        GridView sensors = screen.findViewById(R.id.room_dev_sensor_list);
        // Waits for the grid's first cell; tapItem then relies on the grid starting at its top.
        assertTrue(AppRun.waitFor(() -> sensors.getChildCount() > 0, 2000));
        return sensors;
    }

    @Test
    public void aTransponderPairsWithWhatTheGatewayReportsAndShowsItsReading() throws Exception {
        DevInfo th = Rooms.dev(room, "温湿度", "dev_WXWenShiDu", null, "", "");
        // The gateway answers the next learn with IRUA, bus id 5A5A0001, route 1 and slot 33, and
        // slot 33 already holds a reading.
        AppRun.gateway.study.waiting("IRUA", "5A5A0001", 1, 33);
        AppRun.gateway.setSensor(33, "00ff0258");
        openRoom();
        // Before pairing, the cell offers 学习.
        assertTrue(AppRun.texts(screen).contains("学习"));
        Rooms.tapItem(grid(), 0);
        DevInfo paired = Rooms.learned(th);
        assertEquals("5A5A0001", paired.deviceCode);
        // Route 1 is stored as the two-digit "01", and slot 33 as "33".
        assertEquals("01", paired.deviceRouteIndex);
        assertEquals("33", paired.deviceStorageIndex);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("25.5℃/60.0%"), 3000));
    }

    @Test
    public void aPairedHchoSensorShowsTheGatewaysReadingAndItsChange() throws Exception {
        DevInfo hcho = Rooms.dev(room, "甲醛", "dev_JiaQuan", null, "", "");
        AppRun.gateway.study.waiting("IRUD", "5A5A0002", 2, 36);
        AppRun.gateway.setSensor(36, "00640000");
        openRoom();
        Rooms.tapItem(grid(), 0);
        Rooms.learned(hcho);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("100"), 3000));
        // The changed reading at slot 36 reaches the screen only after the VR_GET_LIGHT_STATUS
        // broadcast makes it read the gateway again.
        AppRun.gateway.setSensor(36, "00780000");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(VoiceUI.VR_GET_LIGHT_STATUS));
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("120"), 3000));
    }

    @Test
    public void eachKindPairsThroughItsOwnLearnRead() throws Exception {
        // name, type, what the device reports, its bus id, route, storage slot
        Object[][] sensors = {
                {"甲醛", "dev_JiaQuan", "IRUD", "5A5A0002", 2, 36},
                {"光感", "dev_guanggan", "IRUE", "5A5A0003", 3, 37},
                {"燃气", "dev_GasSensor", "IRUC", "5A5A0004", 4, 38},
                {"门磁", "dev_doorContact", "READ", "5A5A0005", 8, 39}};
        DevInfo[] devs = new DevInfo[sensors.length];
        for (int i = 0; i < sensors.length; i++) {
            devs[i] = Rooms.dev(room, (String) sensors[i][0], (String) sensors[i][1], null, "", "");
            // Each learn answer is queued in the same order as the devices are added.
            AppRun.gateway.study.waiting((String) sensors[i][2], (String) sensors[i][3], (Integer) sensors[i][4], (Integer) sensors[i][5]);
        }
        DevInfo lock = Rooms.dev(room, "门锁", "dev_Wireless_DoorLock", null, "", "");
        // The lock reports LOCK with code a1b2c3 and the fresh-air device reports READ with
        // 5A5A0006; these two are learned through their 学习 buttons rather than through grid cells.
        AppRun.gateway.study.waiting("LOCK", "a1b2c3", 1, 0);
        DevInfo air = Rooms.dev(room, "新风", "dev_newwind", null, "", "");
        AppRun.gateway.study.waiting("READ", "5A5A0006", 3, 6);
        openRoom();
        for (int i = 0; i < sensors.length; i++) {
            // Sensors are tapped in the order they were added, cell i for table row i, and each
            // learn ends before the next tap.
            Rooms.tapItem(grid(), i);
            DevInfo paired = Rooms.learned(devs[i]);
            assertEquals(sensors[i][3], paired.deviceCode);
            // The route is compared as two digits, so 8 becomes "08", and the slot as plain text,
            // so 36 becomes "36".
            assertEquals(String.format("%02d", (Integer) sensors[i][4]), paired.deviceRouteIndex);
            assertEquals(String.valueOf(sensors[i][5]), paired.deviceStorageIndex);
        }
        // Rooms.click hits the first view that shows 学习; the test expects that to be the lock once
        // the sensors are learned, and the fresh-air device next.
        Rooms.click(screen, "学习");
        assertEquals("a1b2c3", Rooms.learned(lock).deviceCode);
        Rooms.click(screen, "学习");
        DevInfo paired = Rooms.learned(air);
        assertEquals("5A5A0006", paired.deviceCode);
        assertEquals("03", paired.deviceRouteIndex);
        // Learning the fresh-air device stores six functions for it; the gateway also records six
        // learns, the four sensors plus the lock and the fresh-air device.
        assertTrue(AppRun.waitFor(() -> DBManager.getInstance().qryFuncs(air.deviceId).size() == 6, 2000));
        assertEquals(6, AppRun.gateway.study.learned().size());
        // The later learns must leave the codes already stored for the sensors unchanged.
        for (int i = 0; i < sensors.length; i++) {
            assertEquals(sensors[i][3], DBManager.getInstance().qryDevInfo(devs[i].deviceId).deviceCode);
        }
    }

    @Test
    public void gasVocAndDoorReadingsShowInTheGrid() throws Exception {
        // Only the nh3 sensor is learned in this test; the others are stored learned with their
        // readings set, so after one pairing the grid shows all five values.
        DevInfo nh3 = Rooms.dev(room, "氨气", "dev_nh3", null, "", "");
        AppRun.gateway.study.waiting("IRUV", "5A5A0007", 1, 40);
        AppRun.gateway.setSensor(40, "00960000");
        Rooms.dev(room, "硫化氢", "dev_h2s", "5A5A0008", "01", "41");
        AppRun.gateway.setSensor(41, "007b0000");
        Rooms.dev(room, "VOC", "dev_voc", "5A5A0009", "01", "42");
        AppRun.gateway.setSensor(42, "00c80064");
        // The door contact has route "8" and slot "5", is registered with the gateway, and has
        // channels 8 and 1 on.
        Rooms.dev(room, "门磁", "dev_doorContact", "5A5A000A", "8", "5");
        AppRun.gateway.addDevice("5A5A000A", 5);
        AppRun.gateway.setLight("5A5A000A", 8, true);
        AppRun.gateway.setLight("5A5A000A", 1, true);
        Rooms.dev(room, "燃气", "dev_GasSensor", "5A5A000B", "04", "43");
        AppRun.gateway.setSensor(43, "01410000");
        openRoom();
        Rooms.tapItem(grid(), 0);
        assertEquals("5A5A0007", Rooms.learned(nh3).deviceCode);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).containsAll(
                Arrays.asList("15.0 ppm", "12.3 ppm", "200ppb | 100ppm", "开 1.92V", "321")), 3000));
    }

    @Test
    public void waterAndElectricityMetersAreBoundThroughTheTypeAndIdTables() throws Exception {
        // Both meters are added unlearned with their addresses as codes; binding them gives them
        // slots 32 and 33.
        DevInfo water = meter("水表", "dev_WaterMeter", "00012345");
        DevInfo elec = meter("电表", "dev_ElecMeter", "00054321");
        AppRun.gateway.setMeter("00012345", "32010000");
        AppRun.gateway.setMeter("00054321", "25120000");
        openRoom();
        // Cell 0 binds the water meter and cell 1 the electricity meter.
        Rooms.tapItem(grid(), 0);
        assertEquals("32", Rooms.learned(water).deviceStorageIndex);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("1.5m³"), 3000));
        Rooms.tapItem(grid(), 1);
        assertEquals("33", Rooms.learned(elec).deviceStorageIndex);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).contains("12.25度"), 3000));
        // After both bindings, the test checks bytes 4 and 5 of the gateway's type table and the
        // eight bytes from offset 128 of its id table.
        byte[] types = AppRun.gateway.waterTypes();
        assertEquals(0x41, types[4]);
        assertEquals(0x42, types[5]);
        byte[] ids = AppRun.gateway.waterTable();
        assertArrayEquals(new byte[]{0x45, 0x23, 0x01, 0x00, 0x21, 0x43, 0x05, 0x00}, Arrays.copyOfRange(ids, 128, 136));
    }

    @Test
    public void aStudyTheGatewayDoesNotAnswerEndsAndLeavesTheSensorUnlearned() throws Exception {
        DevInfo hcho = Rooms.dev(room, "甲醛", "dev_JiaQuan", null, "", "");
        openRoom();
        // Stopped after the screen has loaded, so only the learn gets no answer.
        AppRun.gateway.stop();
        Rooms.tapItem(grid(), 0);
        assertTrue(AppRun.dialogTexts(AppRun.shownDialog()).contains("正在学习"));
        // The learn dialog closes by itself within 15000 ms, the sensor stays "N", and its cell
        // still offers 学习.
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() == null, 15000));
        assertEquals("N", DBManager.getInstance().qryDevInfo(hcho.deviceId).deviceStudyStatus);
        assertTrue(AppRun.texts(screen).contains("学习"));
    }

    /** A meter as adding it leaves it: its address typed in as the code, not yet bound. */
    private DevInfo meter(String name, String type, String address) {
        DevInfo dev = Rooms.dev(room, name, type, null, "", "");
        // Set after Rooms.dev has stored the null code as unlearned, so the meter carries its
        // address but keeps status "N".
        dev.deviceCode = address;
        // Writes the address into the stored row before the room opens.
        DBManager.getInstance().updateDevConfig(dev);
        return dev;
    }
}
