/*
 * Tests the two network clients against local sockets. SocketClient.sendAndReceice is checked
 * against a thread acting as the gateway that answers with two frames, and then against silence to
 * show the timeout. PortalHttpClient.callAction is sent to a closed TCP port to see how a
 * connection failure is reported. Free ports come from binding port 0 and closing the socket
 * again.
 */
package com.elneria.tfzniot.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elneria.tfzniot.logic.RequestResultCallback;
import com.elneria.tfzniot.utils.RequestException;
import com.elneria.tfzniot.utils.ZK;

import org.junit.After;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class SocketClientTest {
    /** Gateway-style frames of 22 bytes: header, type byte, sub byte, zero padding. */
    private static final String OTHER = "fefefefe8982" + repeat("00", 16);
    /**
     * Shaped like OTHER; this is the frame the first test expects back.
     */
    private static final String MATCH = "fefefefe89c1" + repeat("00", 16);

    /**
     * Acts as the gateway: it is bound to loopback on a free port and receives the client's
     * request.
     */
    private final DatagramSocket peer;

    public SocketClientTest() throws Exception {
        peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() {
        peer.close();
        // SocketClient.socket is static and shared. Closing and clearing it stops one test's
        // socket from carrying over into the next.
        if (SocketClient.socket != null) {
            SocketClient.socket.close();
            SocketClient.socket = null;
        }
    }

    @Test
    public void skipsOtherFramesAndReturnsTheMatchingReply() throws Exception {
        Thread gateway = new Thread(new Runnable() {
            public void run() {
                try {
                    DatagramPacket req = new DatagramPacket(new byte[100], 100);
                    peer.receive(req);
                    // OTHER is sent first. Getting MATCH back shows the client read past a reply
                    // that the "c1" argument did not select.
                    for (String hex : new String[]{OTHER, MATCH}) {
                        byte[] b = ZK.hexStringToBytes(hex);
                        peer.send(new DatagramPacket(b, b.length, req.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            }
        });
        gateway.start();
        // Arguments are peer's port as the destination, a just-freed port for the client's own
        // socket, a 3000 ms timeout and "c1".
        Map<String, String> r = SocketClient.getInstance().sendAndReceice(ZK.hexStringToBytes("0102"), "127.0.0.1",
                peer.getLocalPort(), udpPort(), 3000, "c1");
        assertEquals(MATCH, r.get("recstr"));
        assertEquals("127.0.0.1", r.get("host"));
    }

    @Test
    public void timesOutWithNullWhenNobodyAnswers() throws Exception {
        long start = System.currentTimeMillis();
        Map<String, String> r = SocketClient.getInstance().sendAndReceice(ZK.hexStringToBytes("0102"), "127.0.0.1",
                peer.getLocalPort(), udpPort(), 300, "c1");
        long took = System.currentTimeMillis() - start;
        // With no answer, the call returns a map without recstr instead of throwing. Bounds of 250
        // to 2500 ms show that the wait follows the 300 ms timeout.
        assertNull(r.get("recstr"));
        assertTrue("waited " + took + " ms", took >= 250 && took < 2500);
    }

    @Test
    public void httpConnectionFailureArrivesAsRequestException() throws Exception {
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // Nothing listens on the just-released port, so the connection fails.
        PortalHttpClient.getInstance().callAction("{}", null, "http://127.0.0.1:" + tcpPort() + "/x", false,
                new RequestResultCallback() {
                    public void onSuccess(String s) {
                    }

                    public void onSuccess(String s, String ip) {
                    }

                    public void onFail(Exception e) {
                        failure.set(e);
                    }
                }, null);
        // The check runs right after callAction, so it relies on onFail having run by the time the
        // call returns.
        assertTrue(String.valueOf(failure.get()), failure.get() instanceof RequestException);
    }

    /**
     * Binds port 0 to get a free port number, then closes the socket so the number can be reused.
     */
    private static int udpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static int tcpPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Joins n copies of s; used to make the 16 zero bytes that pad the frames.
     */
    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
