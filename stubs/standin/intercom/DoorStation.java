/* Stand-in for the video intercom's door station ("Taichuan"): a plain UDP peer on this machine that speaks the
 * little-endian packets com.example.serverudp.bznzProtocol parses. It announces itself (host broadcast) and rings the
 * phone app on its command port 7800, and sends a video frame, split into packets, to its AV port 8800. The app sends
 * its answers to the door station's address on port 7800 too, the port it listens on itself: on one machine that port
 * is the app's, so the door station cannot take it and does not hear them. */
package standin.intercom;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DoorStation {
    public static final int CMD_PORT = 7800, AV_PORT = 8800;
    private static final int TP_CALL = 0x0000, TP_HOST_BROADCAST = 0x8010;
    private static final int CMD_CALL = 0x0107;
    private static final int CALL_PACKET_LEN = 116, AV_HEADER_LEN = 28;

    private final InetAddress phone;
    private final DatagramSocket socket;
    /** The serial of the last command packet sent, and the number of the last video frame sent. */
    private int serial, videoSeq;

    /** A door station that talks to the phone app at this address. */
    public DoorStation(String phoneHost) throws IOException {
        phone = InetAddress.getByName(phoneHost);
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    }

    /** The host broadcast by which the phone app finds the door station. */
    public synchronized void announce() throws IOException {
        sendCmd(header(16, TP_HOST_BROADCAST, 0));
    }

    /** Rings the phone: a call packet whose bytes 76..115 (the call's data) the phone echoes in its answers. */
    public synchronized void call() throws IOException {
        byte[] p = header(CALL_PACKET_LEN, TP_CALL, CMD_CALL);
        for (int i = 76; i < CALL_PACKET_LEN; i++) {
            p[i] = (byte) (i - 76 + serial);
        }
        sendCmd(p);
    }

    /** Sends one video frame in packets of at most packetSize payload bytes, numbered from 0. */
    public synchronized void sendFrame(byte[] video, int packetSize) throws IOException {
        int count = (video.length + packetSize - 1) / packetSize;
        videoSeq++;
        for (int idx = 0; idx < count; idx++) {
            int len = Math.min(packetSize, video.length - idx * packetSize);
            byte[] p = new byte[AV_HEADER_LEN + len];
            put(p, 0, count, 4);
            put(p, 4, p.length, 2);
            put(p, 6, idx, 2);
            put(p, 12, p.length, 2);
            put(p, 16, videoSeq, 4);
            put(p, 20, len, 2);
            put(p, 22, 1, 2);
            System.arraycopy(video, idx * packetSize, p, AV_HEADER_LEN, len);
            socket.send(new DatagramPacket(p, p.length, phone, AV_PORT));
        }
    }

    public void close() {
        socket.close();
    }

    /** The 16-byte command header, laid out as the app lays out its own: serial, length, type, command. */
    private byte[] header(int len, int tpType, int cmd) {
        byte[] p = new byte[len];
        put(p, 0, ++serial, 4);
        put(p, 4, len, 4);
        put(p, 8, tpType, 4);
        put(p, 12, cmd, 4);
        return p;
    }

    private void sendCmd(byte[] p) throws IOException {
        socket.send(new DatagramPacket(p, p.length, phone, CMD_PORT));
    }

    /** Writes the low n bytes of v at p[at], little-endian. */
    private static void put(byte[] p, int at, int v, int n) {
        for (int i = 0; i < n; i++) {
            p[at + i] = (byte) (v >> (8 * i));
        }
    }
}
