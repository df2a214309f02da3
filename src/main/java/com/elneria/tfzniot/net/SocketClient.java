package com.elneria.tfzniot.net;

import com.elneria.tfzniot.logic.RequestResultCallback;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.RequestException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends gateway frames over the phone's one UDP socket and waits for the matching reply.
 * Exchanges are serialised, so one request never takes another's reply. As BaseActivity.sendData
 * and UdpServerTool.sendData do, ControlService's keep-alive socket (same local port) is paused
 * around each exchange, and datagrams queued before the send (a status push, a late reply) are
 * dropped. After a "6f" acknowledgement the listener stays paused until the panel has read the
 * 81 data reply that follows it off socket, or for the exchange's timeout when none is read.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    private static final SocketClient INSTANCE = new SocketClient();

    /** The shared local socket (SO_REUSEADDR, broadcast on); panels also read learn replies from it. */
    public static volatile DatagramSocket socket;

    /** Set by a "6f" exchange; the read of the next 81 reply off socket resumes the keep-alive listener. */
    private static final AtomicReference<Object> AWAITING_DATA = new AtomicReference<Object>();
    private static final Timer RESUME = new Timer("keep-alive resume", true);

    public static SocketClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sends frame to host:port from localPort and waits up to timeoutMs in all for a reply matching
     * backType ("c1": chars 10.. of the hex; "**fe": byte 6; "82**": byte 5; "****": send only).
     * Returns "recstr" (lowercase hex, or null) and "host" (the sender's IP); never null.
     */
    @SuppressWarnings("unchecked")
    public <V> HashMap<String, V> sendAndReceice(byte[] frame, String host, int port, int localPort,
                                                 int timeoutMs, String backType) {
        HashMap<String, V> result = new HashMap<String, V>();
        try {
            String[] reply = exchange(frame, host, port, localPort, timeoutMs, backType);
            if (reply != null) {
                result.put("recstr", (V) reply[0]);
                result.put("host", (V) reply[1]);
            }
        } catch (Exception e) {
            Logg.e(TAG, "sendAndReceice: " + e);
        }
        return result;
    }

    /**
     * Sends frame and hands the first well-formed reply to cb.onSuccess(recstr, senderIp) within
     * Constants.soTimeout. A timeout fails with the message "Poll timed out", on which
     * BaseActivity's handler asks for a reconnect.
     */
    public void sendPhoneReq(byte[] frame, String host, int port, int localPort, RequestResultCallback cb) {
        String[] reply;
        try {
            reply = exchange(frame, host, port, localPort, Constants.getInstance().soTimeout, null);
        } catch (IOException e) {
            cb.onFail(new RequestException(0, e.getMessage()));
            return;
        }
        if (reply == null) {
            cb.onFail(new RequestException(0, "Poll timed out"));
        } else {
            cb.onSuccess(reply[0], reply[1]);
        }
    }

    /** Returns {hex, senderIp} of the matching reply, or null on timeout or for "****". */
    private synchronized String[] exchange(byte[] frame, String host, int port, int localPort,
                                           int timeoutMs, String backType) throws IOException {
        AWAITING_DATA.set(null);
        if (ControlService.instance != null) {
            ControlService.instance.keepAliveSocket_close();
        }
        String[] reply = null;
        try {
            return reply = sendAndWait(frame, host, port, localPort, timeoutMs, backType);
        } finally {
            if (reply != null && "6f".equals(backType)) {
                final Object wait = new Object();
                AWAITING_DATA.set(wait);
                RESUME.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        resumeKeepAlive(wait);
                    }
                }, timeoutMs);
            } else {
                resumeKeepAlive(null);
            }
        }
    }

    /** Resumes the keep-alive listener, after a "6f" exchange only if wait is the one still awaited. */
    private static void resumeKeepAlive(Object wait) {
        if ((wait == null || AWAITING_DATA.compareAndSet(wait, null)) && ControlService.instance != null) {
            ControlService.instance.keepAliveSocket_run();
        }
    }

    private String[] sendAndWait(byte[] frame, String host, int port, int localPort,
                                 int timeoutMs, String backType) throws IOException {
        DatagramSocket s = open(localPort);
        byte[] buf = new byte[2000];
        s.setSoTimeout(1);
        try {
            while (true) {
                s.receive(new DatagramPacket(buf, buf.length));
            }
        } catch (SocketTimeoutException e) {
            // nothing (more) queued
        }
        s.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(host), port));
        if ("****".equals(backType)) {
            return null;
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            s.setSoTimeout((int) left);
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (SocketTimeoutException e) {
                return null;
            }
            String hex = toHex(buf, p.getLength());
            if (matches(hex, backType)) {
                return new String[]{hex, p.getAddress().getHostAddress()};
            }
        }
    }

    /** Reuses the shared socket, or binds a new one when it is missing, closed or on another port. */
    private static DatagramSocket open(int localPort) throws SocketException {
        DatagramSocket s = socket;
        if (s != null && !s.isClosed() && s.getLocalPort() == localPort) {
            return s;
        }
        if (s != null) {
            s.close();
        }
        s = new DatagramSocket((SocketAddress) null) {
            @Override
            public void receive(DatagramPacket p) throws IOException {
                super.receive(p);
                Object wait = AWAITING_DATA.get();
                if (wait != null && matches(toHex(p.getData(), p.getLength()), "81")) {
                    resumeKeepAlive(wait);
                }
            }
        };
        s.setReuseAddress(true);
        s.setBroadcast(true);
        s.bind(new InetSocketAddress(localPort));
        socket = s;
        return s;
    }

    /** A gateway frame (fefefefe89, at least 22 bytes) whose type fits backType; null takes any. */
    static boolean matches(String hex, String backType) {
        if (!hex.startsWith("fefefefe89") || hex.length() < 44) {
            return false;
        }
        if (backType == null) {
            return true;
        }
        int from = 10;
        String type = backType;
        if (type.startsWith("**")) {
            from = 12;
            type = type.substring(2);
        } else if (type.endsWith("**")) {
            type = type.substring(0, type.length() - 2);
        }
        return hex.regionMatches(true, from, type, 0, type.length());
    }

    private static String toHex(byte[] b, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
        }
        return sb.toString();
    }
}
