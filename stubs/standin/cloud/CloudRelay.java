/*
 * Stand-in for the cloud's UDP relay (part of CloudServer): it answers the phone's relay login,
 * heartbeat and exit itself, and passes every other frame of a logged-in phone that carries the
 * session's seriNum (front byte 9) to the gateway stand-in, and the gateway's replies back to that
 * phone, unchanged.
 */
package standin.cloud;

import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.utils.ZK;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CloudRelay {
    private static final String HELLO = "HELLO2014TOBONEY";
    private static final String HELLO_OK = "HELLO2014OKBONEY";

    private final CloudServer cloud;
    private final ZK zk = new ZK();
    private final DatagramSocket socket;
    private final InetSocketAddress gateway;
    private final Map<SocketAddress, Session> sessions = new ConcurrentHashMap<SocketAddress, Session>();
    private int lastSeri;
    private volatile int heartbeats;

    /** A logged-in phone: its seriNum and its own socket towards the gateway, whose replies go back to the phone. */
    private final class Session extends Thread {
        final String devKey;
        final int seri;
        final SocketAddress phone;
        final DatagramSocket up = new DatagramSocket();

        Session(String devKey, int seri, SocketAddress phone) throws SocketException {
            super("cloud-relay-" + seri);
            this.devKey = devKey;
            this.seri = seri;
            this.phone = phone;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            while (!up.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    up.receive(p);
                    socket.send(new DatagramPacket(p.getData(), p.getLength(), phone));
                } catch (IOException e) {
                    // closed with the session, or the phone is gone
                }
            }
        }
    }

    CloudRelay(CloudServer cloud, InetSocketAddress bind, InetSocketAddress gateway) throws SocketException {
        this.cloud = cloud;
        this.gateway = gateway;
        socket = new DatagramSocket(bind);
        Thread t = new Thread(this::loop, "cloud-relay");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    int sessions() {
        return sessions.size();
    }

    int heartbeats() {
        return heartbeats;
    }

    void close() {
        socket.close();
        for (Session s : sessions.values()) {
            s.up.close();
        }
        sessions.clear();
    }

    private void loop() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                handle(Arrays.copyOf(p.getData(), p.getLength()), p.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    System.err.println("cloud relay: " + e);
                }
            }
        }
    }

    private void handle(byte[] f, SocketAddress from) throws IOException {
        byte[] body = body(f);
        if (body == null) {
            return;
        }
        byte[] front = Arrays.copyOfRange(f, 5, 16);
        Session s = sessions.get(from);
        if (front[0] == (byte) 0xCC && front[1] == (byte) 0xCC) {
            login(front, body, from);
        } else if (front[0] == (byte) 0xCA && front[1] == (byte) 0xCC) {
            if (s == null) {
                return;
            }
            // heartbeat and exit: the body is encrypted with the key of bytes 4-15 (0x89 + front)
            String text = new String(zk.decrypt(body, body.length, zk.GetDSKey(Arrays.copyOfRange(f, 4, 16), 2)),
                    StandardCharsets.ISO_8859_1);
            if (text.equals(Des3.encode(s.devKey + "," + hex2(s.seri)))) {
                sessions.remove(from);
                s.up.close();
            } else if (HELLO.equals(text)) {
                heartbeats++;
            } else {
                return;
            }
            reply(front, HELLO_OK + now(), from);
        } else if (s != null && (front[9] & 0xFF) == s.seri) {
            s.up.send(new DatagramPacket(f, f.length, gateway));
        }
    }

    /** The body is setkey(dev_key bytes), not encrypted; an unknown or offline gateway gets no answer. */
    private void login(byte[] front, byte[] body, SocketAddress from) throws IOException {
        String devKey = cloud.loginGateway(body);
        if (devKey == null) {
            return;
        }
        Session s;
        synchronized (this) {
            lastSeri = lastSeri % 255 + 1;
            s = new Session(devKey, lastSeri, from);
        }
        Session old = sessions.put(from, s);
        if (old != null) {
            old.up.close();
        }
        s.start();
        front[9] = (byte) s.seri;
        // LoginReq reads seriNum from the last 2 chars and seriNum2 from chars 16-17
        reply(front, now() + "OK" + "00" + hex2(s.seri), from);
    }

    /** Sends front + encrypted text, keyed with GetDSKey(0x89 + front) as the phone decrypts it. */
    private void reply(byte[] front, String text, SocketAddress to) throws IOException {
        byte[] plain = text.getBytes(StandardCharsets.ISO_8859_1);
        byte[] enc = zk.encrypt(plain, plain.length, zk.GetDSKey(ZK.byteMerger3(new byte[]{(byte) 0x89}, front, new byte[0]), 2));
        byte[] data = ZK.byteMerger3(front, ZK.shortToBytesG((short) enc.length), enc);
        byte[] wire = zk.getSendBytes(data, data.length);
        socket.send(new DatagramPacket(wire, wire.length, to));
    }

    /** The body of a well-formed frame (FE FE FE FE 89, front, length, body, good check value), else null. */
    private byte[] body(byte[] f) {
        if (f.length < 20 || f[0] != (byte) 0xFE || f[1] != (byte) 0xFE || f[2] != (byte) 0xFE || f[3] != (byte) 0xFE
                || f[4] != (byte) 0x89) {
            return null;
        }
        int len = (f[16] & 0xFF) << 8 | (f[17] & 0xFF);
        if (f.length < 20 + len) {
            return null;
        }
        byte[] crc = zk.getcrc(Arrays.copyOfRange(f, 5, 18 + len), 13 + len);
        return crc[0] == f[18 + len] && crc[1] == f[19 + len] ? Arrays.copyOfRange(f, 18, 18 + len) : null;
    }

    private static String hex2(int b) {
        return String.format("%02x", b);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
