/*
 * Dims lights on a gateway device through ApiClient and checks the change on the gateway itself
 * and in the app's status map. The test first sets one route and then all routes at once. It then
 * sends a brightness read and confirms the exact frame the gateway received and that the level did
 * not move. A final status query shows both dimmed routes as on. Each request's tag comes back as
 * the what of the message taken from the inbox.
 */
package com.elneria.tfzniot.logic;

import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.request.inner.InnerLightGetBrightReq;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.utils.ZK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dimming lights changes the gateway, and the next status query shows it. */
@RunWith(RobolectricTestRunner.class)
public class LightSwitchTest {
    private static final String CODE = "0A0B0C0D";
    private final BoniApplication app = BoniApplication.getInstance();
    private final AppRun.Inbox inbox = new AppRun.Inbox();

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        AppRun.gateway.addDevice(CODE, 3);
        AppRun.startConnected();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void dimsOneRouteThenAllAndReadsTheBrightnessWithoutChangingIt() throws Exception {
        DevInfo dimmer = dev("dev_DimmingLight", "1");
        // The last argument, 40, is the level the gateway then reports for route 1, and tag 7
        // comes back as the message's what.
        ApiClient.innerLightOperatorCmd(dimmer, inbox, 7, app.host, app.remoteport, app.hostport, app.zk, CODE, "1", "3", 1, "", 40);
        assertEquals(7, inbox.next(5000).what);
        assertEquals(40, AppRun.gateway.lightLevel(CODE, 1));

        // The array has one entry per route. Only route 2, given "070", is checked, and it must
        // reach level 70.
        ApiClient.innerDimmingOperatorAllCmdReq(inbox, 8, app.host, app.remoteport, app.hostport, app.zk, CODE,
                new String[]{"255", "070", "255", "255", "255", "255", "255", "255"}, "");
        // No inbox message is awaited for tag 8, so the test polls the gateway until the level
        // shows up.
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.lightLevel(CODE, 2) == 70, 5000));

        new InnerLightGetBrightReq(dimmer, inbox, 9, app.host, app.remoteport, app.hostport, app.zk, CODE, "1", "3", "").sendRequest();
        // The expected read frame is this text with CODE inside it, turned into bytes with
        // ISO-8859-1 (one byte per character) and then into hex. It is compared with the last
        // command the gateway recorded under "0403".
        String read = ZK.bytesToHexString(("SPTP-1234-" + CODE + "-1234-0000-FFFF FFFF").getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(AppRun.waitFor(() -> read.equals(AppRun.gateway.lastCommand("0403")), 5000));
        assertEquals(9, inbox.next(5000).what);
        // The brightness read leaves route 1 at the 40 it was set to earlier.
        assertEquals(40, AppRun.gateway.lightLevel(CODE, 1));

        ApiClient.highVersionQueryStatusReq(inbox, 10, app.host, app.remoteport, app.hostport, app.zk);
        assertEquals(10, inbox.next(5000).what);
        // Device 3 lists both dimmed routes as on (1).
        assertEquals(1, (int) app.devStorageRouIndexMap.get(3).get(1));
        assertEquals(1, (int) app.devStorageRouIndexMap.get(3).get(2));
    }

    /**
     * Builds a DevInfo on CODE with device number "3", matching the addDevice call; only the type
     * and route change from call to call.
     */
    private DevInfo dev(String type, String route) {
        return new DevInfo("灯", 1L, type, "Y", route, "", "ic_light", 0L, app.dev_key, CODE, "3", 1L);
    }
}
