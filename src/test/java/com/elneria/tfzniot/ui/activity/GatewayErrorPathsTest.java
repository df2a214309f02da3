/*
 * Covers four failure paths: a reply with a corrupted CRC, a gateway that stops answering, no
 * active network, and no session key. corruptingRelay sits between ApiClient and the gateway and
 * changes each reply. The other tests drive the UI from a connected Settings screen or a bare
 * start, then read the popups, broadcasts and dialogs that follow. Where a timeout is expected,
 * soTimeout is cut to 500 ms so the waits stay short.
 */
package com.elneria.tfzniot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the app does when the gateway's reply is corrupt or missing, the network is down, or no session key is held. */
@RunWith(RobolectricTestRunner.class)
public class GatewayErrorPathsTest {
    private final BoniApplication app = BoniApplication.getInstance();
    private final AppRun.Inbox inbox = new AppRun.Inbox();
    /**
     * Kept as a field so tearDown can close it, which also ends the relay thread's receive loop.
     */
    private DatagramSocket relay;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        if (relay != null) {
            relay.close();
        }
        AppRun.stop();
    }

    @Test
    public void repliesWithABadCrcAreRefused() throws Exception {
        AppRun.startConnected();
        int port = corruptingRelay();
        // The request goes to the relay's port, not the gateway's. A refused reply comes back with
        // what 0 and the request's tag in arg1.
        ApiClient.querySecurity(inbox, 5, "127.0.0.1", port, app.hostport, app.zk);
        Message m = inbox.next(5000);
        assertEquals(0, m.what);
        assertEquals(5, m.arg1);
        // bcQuery is refused the same way, with tag 6 in arg1.
        ApiClient.bcQuery(inbox, 6, "127.0.0.1", port, app.hostport, app.zk);
        m = inbox.next(5000);
        assertEquals(0, m.what);
        assertEquals(6, m.arg1);
    }

    @Test
    public void aRequestTheGatewayDoesNotAnswerTimesOutAndHomeReconnects() throws Exception {
        BaseActivity settings = settings();
        // The gateway stops after the screen is ready, so the switch's request gets no answer.
        // After the 500 ms timeout, HomeActivity.TO_CONNECT is broadcast and a dialog containing
        // 广播 appears.
        AppRun.gateway.stop();
        Constants.getInstance().soTimeout = 500;
        securitySwitch(settings).performClick();
        assertTrue(AppRun.waitFor(() -> broadcast(HomeActivity.TO_CONNECT), 5000));
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() != null && AppRun.dialogTexts(AppRun.shownDialog()).contains("广播"), 5000));
    }

    @Test
    public void withoutANetworkARequestFailsAtOnceWithCode16() throws Exception {
        BaseActivity settings = settings();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails before reaching the gateway, so the popup shows
        // the network error and the gateway's security mode stays 1.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        securitySwitch(settings).performClick();
        assertTrue(AppRun.waitFor(() -> "网络连接失败，请检查网络".equals(popup(settings)), 2000));
        assertEquals(1, AppRun.gateway.securityMode());
    }

    @Test
    public void withoutASessionKeyTheScenesTabAsksToNegotiateFirst() throws Exception {
        // The gateway is down from the start, so the start-up negotiation times out and no DamKey
        // is held.
        AppRun.gateway.stop();
        Constants.getInstance().soTimeout = 500;
        HomeActivity home = AppRun.start();
        BaseActivity scenes = (BaseActivity) home.getCurrentActivity();
        // The tap waits until the start-up dialog has closed.
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() == null, 5000));
        assertNull(app.getDamKey());
        ((ViewGroup) scenes.findViewById(R.id.contextual_list)).getChildAt(0).performClick();
        assertTrue(AppRun.waitFor(() -> "请先协商".equals(popup(scenes)), 2000));
    }

    /** Settings tab of a connected app, once its security query has shown the armed gateway. */
    private BaseActivity settings() throws Exception {
        // Security mode 1 makes the screen show 安防模式 once its query returns; the wait uses that
        // text as the sign that the screen is ready.
        AppRun.gateway.setSecurityMode(1);
        HomeActivity home = AppRun.startConnected();
        ((View) home.findViewById(R.id.ic_setting).getParent()).performClick();
        BaseActivity s = (BaseActivity) home.getCurrentActivity();
        assertTrue(AppRun.waitFor(() -> "安防模式".equals(((TextView) s.findViewById(R.id.connect_status)).getText().toString()), 5000));
        return s;
    }

    private static View securitySwitch(BaseActivity settings) {
        // The security switch is in the second laid-out row of setting_list1.
        return ((ListView) settings.findViewById(R.id.setting_list1)).getChildAt(1).findViewById(R.id.secur_layout);
    }

    private static String popup(BaseActivity screen) {
        // Returns null when the screen has shown no popup.
        return screen.mPopup == null ? null : ((TextView) screen.mPopup.getContentView().findViewById(R.id.msg)).getText().toString();
    }

    private boolean broadcast(String action) {
        // Robolectric keeps every broadcast sent, so this checks whether any of them carried the
        // action.
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** A relay between the app and the gateway stand-in that flips the last byte (the CRC) of each reply. */
    private int corruptingRelay() throws Exception {
        relay = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        // A separate socket forwards each request to the gateway and receives its reply.
        final DatagramSocket toGateway = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread t = new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket req = new DatagramPacket(buf, buf.length);
                        relay.receive(req);
                        // Forwards only req.getLength() bytes of the reused buffer to port 55555
                        // on loopback, where the gateway is expected.
                        toGateway.send(new DatagramPacket(buf, req.getLength(), new InetSocketAddress("127.0.0.1", 55555)));
                        DatagramPacket rep = new DatagramPacket(new byte[2048], 2048);
                        // The relay waits for exactly one reply per request before reading the
                        // next request.
                        toGateway.receive(rep);
                        // XOR with 0x5a always changes the last byte, so the CRC no longer
                        // matches; for example 0x00 becomes 0x5a and 0x5a becomes 0x00.
                        rep.getData()[rep.getLength() - 1] ^= 0x5a;
                        relay.send(new DatagramPacket(rep.getData(), rep.getLength(), req.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // Any socket error, including tearDown closing relay, ends the loop and closes
                    // this socket.
                    toGateway.close();
                }
            }
        };
        // A daemon thread still blocked in receive does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return relay.getLocalPort();
    }
}
