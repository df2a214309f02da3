/*
 * Robolectric tests that drive ApiClient and the Inner*Req classes against the gateway AppRun
 * provides, checking both the Message each request posts to the inbox and the state AppRun.gateway
 * recorded. setUp calls AppRun.standIns and startConnected, then copies the application's host,
 * ports and zk so every request gets the same connection values; tearDown stops AppRun after each
 * test. Each answer is awaited with inbox.next(5000).
 */
package com.elneria.tfzniot.logic;

import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.request.inner.InnerWaterQueryIdReq;
import com.elneria.tfzniot.logic.request.inner.InnerWaterQueryTypeReq;
import com.elneria.tfzniot.logic.request.inner.InnerWaterWriteIdReq;
import com.elneria.tfzniot.logic.request.inner.InnerWaterWriteTypeReq;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.Hcho;
import com.elneria.tfzniot.models.LightSence;
import com.elneria.tfzniot.models.TempHum;
import com.elneria.tfzniot.utils.ZK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import host.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The other gateway requests, answered by the stand-in as their handlers expect. */
@RunWith(RobolectricTestRunner.class)
public class InnerRequestsTest {
    private final BoniApplication app = BoniApplication.getInstance();
    /**
     * The Message's what echoes the id passed with the request, e.g. 1, 2, 3 in order within a
     * test.
     */
    private final AppRun.Inbox inbox = new AppRun.Inbox();
    private String host;
    private int port;
    private int local;
    private ZK zk;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        AppRun.startConnected();
        // Read only after startConnected, so the tests use the values in place once it has
        // connected.
        host = app.host;
        port = app.remoteport;
        local = app.hostport;
        zk = app.zk;
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void sensorReadingsComeFromTheSensorsSlot() throws Exception {
        AppRun.gateway.addDevice("5E450001", 33);
        // The asserts below show the queries splitting this value: the first four hex digits are
        // temp and HCHO value1, the last four are hum and light value2.
        AppRun.gateway.setSensor(33, "01900320");
        // 35 and 60 come back as 0023 and 003c in characters 16 to 28 of the history, followed by
        // ffff.
        AppRun.gateway.setPm25History(35, 60);
        DevInfo sensor = dev("dev_TempHum", "5E450001");

        ApiClient.innerQueryTempHum(inbox, 1, host, port, local, zk, "5E450001", sensor);
        Message m = inbox.next(5000);
        assertEquals("0190", ((TempHum) m.obj).temp);
        assertEquals("0320", ((TempHum) m.obj).hum);
        // The DevInfo passed in comes back as the same object in the "dev_info" extra.
        assertSame(sensor, m.getData().getSerializable("dev_info"));
        ApiClient.innerQueryHCHO(inbox, 2, host, port, local, zk, "5E450001", sensor);
        assertEquals("0190", ((Hcho) inbox.next(5000).obj).value1);
        ApiClient.innerQueryLightSence(inbox, 3, host, port, local, zk, "5E450001", sensor);
        assertEquals("0320", ((LightSence) inbox.next(5000).obj).value2);
        ApiClient.queryPM25(inbox, 4, host, port, local, zk);
        String history = (String) inbox.next(5000).obj;
        assertEquals("0023003cffff", history.substring(16, 28));
    }

    @Test
    public void deviceCommandsReachTheGatewaysDevices() throws Exception {
        DevInfo gas = dev("dev_GasSensor", "6A5F0001");
        ApiClient.gasOperatorCmd(gas, inbox, 1, host, port, local, zk, "6A5F0001");
        assertEquals(1, inbox.next(5000).what);
        // gasOperatorCmd sends ASCII text; hex turns that text into the hex string the gateway
        // recorded under "010b".
        assertEquals(hex("IRCC-1234-6A5F0001-1234-1200"), AppRun.gateway.lastCommand("010b"));

        ApiClient.hotelNewwindOperatorCmd(gas, inbox, 2, host, port, local, zk, "0a0b0c");
        assertEquals(2, inbox.next(5000).what);
        // The hex argument reaches the gateway unchanged under "0102".
        assertEquals("0a0b0c", AppRun.gateway.lastCommand("0102"));

        DevInfo lock = dev("dev_wifiLock", "a1b2c3");
        ApiClient.wifiLock(lock, inbox, 3, host, port, local, zk, "a1b2c3", "06");
        // With "06" the Message carries the lock DevInfo itself; with "01" byte 0 of the lock's
        // bus unit becomes 1.
        assertSame(lock, inbox.next(5000).obj);
        ApiClient.wifiLock(lock, inbox, 4, host, port, local, zk, "a1b2c3", "01");
        assertEquals(4, inbox.next(5000).what);
        assertEquals(1, AppRun.gateway.busUnit("lock-a1b2c3")[0]);

        ApiClient.cac(inbox, 5, host, port, local, zk, "1", "2", 3, "1a");
        assertEquals(5, inbox.next(5000).what);
        // The key lists the second argument before the first; "1a" lands in byte 3, which queryCAC
        // returns at characters 6 to 8 (two hex characters a byte).
        assertEquals(0x1a, AppRun.gateway.busUnit("cac-2-1")[3]);
        ApiClient.queryCAC(inbox, 15, host, port, local, zk, "1", "2");
        assertEquals("1a", ((String) inbox.next(5000).obj).substring(6, 8));

        // An empty argument still produces "01ffff" under "ca00".
        ApiClient.hardScene(gas, inbox, 6, host, port, local, zk, "");
        assertEquals(6, inbox.next(5000).what);
        assertEquals("01ffff", AppRun.gateway.lastCommand("ca00"));

        AppRun.gateway.addDevice("7B000001", 40);
        // The device was added just before, so the deletion can be seen in hasDevice.
        ApiClient.delSensor(dev("dev_doorContact", "7B000001"), inbox, 7, host, port, local, zk);
        Message m = inbox.next(5000);
        assertEquals(7, m.what);
        assertEquals("7B000001", ((DevInfo) m.getData().getSerializable("dev_info")).deviceCode);
        assertFalse(AppRun.gateway.hasDevice("7B000001"));
    }

    @Test
    public void meterTablesStartEmptyAndKeepWhatIsWritten() throws Exception {
        new InnerWaterQueryTypeReq(inbox, 1, host, port, local, zk).sendRequest();
        Message m = inbox.next(5000);
        assertEquals(1, m.what);
        // A fresh gateway answers the type query with a null obj.
        assertNull(m.obj);

        byte[] types = new byte[36];
        types[4] = 0x41;
        new InnerWaterWriteTypeReq(inbox, 2, host, port, local, zk, types).sendRequest();
        assertEquals(2, inbox.next(5000).what);
        // The gateway keeps the 36 written bytes exactly as sent.
        assertArrayEquals(types, AppRun.gateway.waterTypes());

        new InnerWaterQueryIdReq(inbox, 3, host, port, local, zk).sendRequest();
        // A round trip: the id table is read, one byte at index 128 is changed, then it is written
        // and compared, so the reply must hold at least 129 bytes.
        byte[] ids = ZK.hexStringToBytes((String) inbox.next(5000).obj);
        ids[128] = 0x78;
        new InnerWaterWriteIdReq(inbox, 4, host, port, local, zk, ids).sendRequest();
        assertEquals(4, inbox.next(5000).what);
        assertArrayEquals(ids, AppRun.gateway.waterTable());
    }

    private DevInfo dev(String type, String code) {
        // Only type and code vary; dev_key comes from the application and the other fields are
        // fixed.
        return new DevInfo("设备", 1L, type, "Y", "1", "", "ic_light", 0L, app.dev_key, code, "40", 1L);
    }

    private static String hex(String ascii) {
        // ISO-8859-1 turns each character into one byte, so "IRCC" becomes 49524343.
        return ZK.bytesToHexString(ascii.getBytes(StandardCharsets.ISO_8859_1));
    }
}
