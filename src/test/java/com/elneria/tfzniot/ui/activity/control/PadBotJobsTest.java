/*
 * Exercises the room screen's PadBot row over Robolectric's Bluetooth LE shadows. setUp joins a
 * gateway and opens 客厅 with a dev_padbot device. findAndPickTheRobot clicks the row's search and
 * finds the LE scan callback the app registered. It feeds that callback an advertisement from
 * ROBOT and picks the robot in the results dialog. The tests then check the GATT connections made
 * to that device: one link and an opened remote, or a failed link that is closed and can be
 * connected again from the row.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.view.View;
import android.widget.ListView;

import com.BluetoothControlActivity;
import com.BluetoothService;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.AppRun;
import host.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The PadBot robot of a room: found over Bluetooth LE (Robolectric's Bluetooth shadows play the robot), connected. */
@RunWith(RobolectricTestRunner.class)
public class PadBotJobsTest {
    /**
     * The robot's Bluetooth address; the results dialog lists it after the name, separated by two
     * spaces.
     */
    private static final String ROBOT = "11:22:33:44:55:66";
    private RoomDevActivity room;
    private BluetoothDevice robot;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        HomeActivity home = AppRun.start();
        Rooms.joinGateway(home);
        room = Rooms.open(home, "客厅", Rooms.device("dev_padbot", "机器人"));
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /**
     * Waits up to 3000 ms for the other-devices list to fill, then takes the view id from its
     * first row.
     */
    private View robotRow(int id) throws Exception {
        ListView others = (ListView) room.findViewById(R.id.room_dev_other_list);
        AppRun.waitFor(() -> others.getChildCount() > 0, 3000);
        return others.getChildAt(0).findViewById(id);
    }

    /** Searches (the row's 搜索), the robot advertises, and the user picks it from the results. */
    private List<BluetoothGatt> findAndPickTheRobot() throws Exception {
        BluetoothAdapter adapter = BluetoothService.getInstance().bluetoothAdapter;
        ShadowBluetoothAdapter radio = Shadows.shadowOf(adapter);
        // Snapshot of the LE scan callbacks already registered, so that only a callback added by
        // this search is counted or fed.
        Set<BluetoothAdapter.LeScanCallback> scans = new HashSet<>(radio.getLeScanCallbacks()); // earlier screens'
        robotRow(R.id.study_layout).performClick();
        // True once some registered callback is missing from the snapshot, meaning the row's click
        // started a new scan.
        assertTrue(AppRun.waitFor(() -> !scans.containsAll(radio.getLeScanCallbacks()), 3000));
        robot = adapter.getRemoteDevice(ROBOT);
        Shadows.shadowOf(robot).setName("PadBot-X1");
        for (BluetoothAdapter.LeScanCallback scan : radio.getLeScanCallbacks()) {
            if (!scans.contains(scan)) {
                // The advertisement is sent only to the new scans, with an RSSI of -40 and an
                // empty scan record.
                scan.onLeScan(robot, -40, new byte[0]);
            }
        }
        Rooms.pick(Rooms.dialog("PadBot-X1  " + ROBOT), 0);
        // The second test reads this list again after reconnecting and expects a second entry, so
        // it depends on the list reflecting later connections.
        return Shadows.shadowOf(robot).getBluetoothGatts();
    }

    @Test
    public void robotIsFoundConnectedAndItsRemoteOpens() throws Exception {
        List<BluetoothGatt> links = findAndPickTheRobot();
        assertEquals(1, links.size());
        Activity remote = Rooms.follow();
        assertTrue(remote instanceof BluetoothControlActivity);
        assertEquals(Arrays.asList("前进", "后退", "左转", "右转", "停止"), AppRun.texts(remote));
        assertTrue(AppRun.texts(room).contains("PadBot-X1")); // the row now names the robot
    }

    @Test
    public void aRobotThatDoesNotConnectIsLetGoAndItsRowConnectsAgain() throws Exception {
        List<BluetoothGatt> links = findAndPickTheRobot();
        // Status 133 with STATE_DISCONNECTED reports a failed connection; the app must close that
        // GATT.
        Shadows.shadowOf(robot).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(Shadows.shadowOf(links.get(0)).isClosed());
        Rooms.follow();
        robotRow(R.id.padbot_layout).performClick(); // 控制
        // Clicking the row's 控制 opens a new GATT to the same robot, which gives a second link.
        assertEquals(2, links.size());
    }
}
