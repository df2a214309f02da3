/*
 * Drives three ApiClient status queries against the gateway that AppRun serves, and checks what
 * each one leaves in BoniApplication's shared maps. setUp gives the gateway one device with route
 * 1 lit and two sensor readings before connecting, so every query has something to report. Between
 * queries the test switches the light off on the gateway side, which shows that a later query
 * picks up the new state. Each query posts a Message to the inbox whose what is the number passed
 * in. The maps are read only after that message arrives.
 */
package com.elneria.tfzniot.logic;

import android.os.Message;

import com.elneria.tfzniot.BoniApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppRun;

import static org.junit.Assert.assertEquals;

/** The gateway's status queries (C0 06 in both forms, C0 09) fill BoniApplication's maps. */
@RunWith(RobolectricTestRunner.class)
public class LightStatusTest {
    private final BoniApplication app = BoniApplication.getInstance();
    private final AppRun.Inbox inbox = new AppRun.Inbox();

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        AppRun.gateway.addDevice("E5F6A7B8", 5);
        AppRun.gateway.setLight("E5F6A7B8", 1, true);
        AppRun.gateway.setSensor(26, "01900320");
        AppRun.gateway.setSensor(40, "12345678");
        // Connecting comes last, so the device and sensor state already exist when the first query
        // runs.
        AppRun.startConnected();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void statusQueriesFillTheMapsAndShowAWallSwitchChange() throws Exception {
        ApiClient.innerQueryLightStatus(inbox, 1, app.host, app.remoteport, app.hostport, app.zk);
        assertEquals(1, inbox.next(5000).what);
        // Key 5 is the number given to addDevice and get(1) is route 1, which setLight turned on,
        // so it reads as 1.
        assertEquals(1, (int) app.devStorageRouIndexMap.get(5).get(1));
        assertEquals("01900320", app.temphumDevStorageMap.get(26));

        // The change is made on the gateway, not through the app, so only the next query can
        // reveal it; route 1 then reads 0.
        AppRun.gateway.setLight("E5F6A7B8", 1, false);
        ApiClient.highVersionQueryStatusReq(inbox, 2, app.host, app.remoteport, app.hostport, app.zk);
        assertEquals(2, inbox.next(5000).what);
        assertEquals(0, (int) app.devStorageRouIndexMap.get(5).get(1));
        assertEquals("12345678", app.allSensorDevStorageMap.get(40));

        ApiClient.innerQuerySensorStatus(inbox, 3, app.host, app.remoteport, app.hostport, app.zk);
        Message m = inbox.next(5000);
        assertEquals(3, m.what);
        // After the sensor query, sensor 26's value appears in the gas, PM2.5 and light-sensor
        // maps alike.
        assertEquals("01900320", app.gasDevStorageMap.get(26));
        assertEquals("01900320", app.pm25DevStorageMap.get(26));
        assertEquals("01900320", app.lightSensorDevStorageMap.get(26));
    }
}
