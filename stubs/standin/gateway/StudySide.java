/* Stand-in for the gateway's pairing ("study") side, beside GatewayServer: the learn reads ControlLogic sends
 * (READ-1234 under 04 03, 04 FF and 01 02) and the Dooya curtain motor frames (01 01). Devices on the bus wait to be
 * learned (a user pressing their learn key while the app waits); a learn read pairs the first waiting device of the
 * kind the read asks for, gives it its storage slot on the gateway and answers with what that device reports, in the
 * forms RoomDevActivity's StudyCallBack and ControlLogic parse. */
package standin.gateway;

import com.elneria.tfzniot.utils.ZK;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StudySide {
    /** A device waiting to be learned: its learn word, bus id, route (1..8) and storage slot. */
    private static final class Waiting {
        final String word;
        final String devId;
        final int route;
        final int storage;

        Waiting(String word, String devId, int route, int storage) {
            this.word = word;
            this.devId = devId;
            this.route = route;
            this.storage = storage;
        }
    }

    private static final byte[] IP = {0x7f, 0, 0, 1};

    private final GatewayServer gateway;
    private final ZK zk = new ZK();
    private final List<Waiting> waiting = new ArrayList<Waiting>();
    private final Map<String, String> learned = new LinkedHashMap<String, String>();

    StudySide(GatewayServer gateway) {
        this.gateway = gateway;
    }

    /**
     * Puts a device on the bus, waiting to be learned. word is what it reports: "READ" for units learned under
     * 04 03 (switches, curtains, fresh air, door and water sensors), "UPSI" for a dimming light (04 03),
     * "IRUA"/"IRUD"/"IRUE"/"IRUC" for the transponder, HCHO, light and gas sensors (04 FF), "LOCK" for a wireless
     * lock (01 02, devId 6 hex digits).
     */
    public synchronized void waiting(String word, String devId, int route, int storage) {
        waiting.add(new Waiting(word, devId, route, storage));
    }

    /** The devices learned so far by bus id, with their learn word. */
    public synchronized Map<String, String> learned() {
        return new LinkedHashMap<String, String>(learned);
    }

    /** The reply to a frame this side serves, or null to leave it to GatewayServer. */
    synchronized byte[] answer(String cmd, byte[] front, byte[] p) {
        String t = new String(p, StandardCharsets.ISO_8859_1);
        if ("READ-1234".equals(t)) {
            return learn(cmd, front);
        }
        // Dooya motor: 55 00 00 03 <01 open | 02 close | 03 stop>, CRC low byte first
        return "0101".equals(cmd) && p.length == 7 && p[0] == 0x55 ? frame(0x6f, front, new byte[1]) : null;
    }

    /** Pairs the first waiting device the read asks for; a transponder read with none waiting answers "Reading". */
    private byte[] learn(String cmd, byte[] front) {
        for (Waiting w : waiting) {
            boolean fits = "0403".equals(cmd) ? w.word.equals("READ") || w.word.equals("UPSI")
                    : "04ff".equals(cmd) ? w.word.startsWith("IRU")
                    : "0102".equals(cmd) && w.word.equals("LOCK");
            if (fits) {
                waiting.remove(w);
                learned.put(w.devId, w.word);
                gateway.addDevice(w.devId, w.storage);
                return frame("0403".equals(cmd) ? 0x82 : "04ff".equals(cmd) ? 0x84 : 0x81, front, report(w));
            }
        }
        return "04ff".equals(cmd) ? frame(0x84, front, "Reading".getBytes(StandardCharsets.ISO_8859_1)) : null;
    }

    /**
     * READ: 34 ASCII bytes with the route at chars 29..30 (the last dash field's chars 4..5), then the storage
     * byte and the gateway's IP. UPSI: "UPSI-<id>-1234-0000<route>-000" (the route in the second-to-last field) and
     * the storage byte. IRU*: "IRUx-<id>-1234-0000<route>" and the storage byte. LOCK: 02 <id> 00 00 ff.
     */
    private static byte[] report(Waiting w) {
        if (w.word.equals("LOCK")) {
            return ZK.hexStringToBytes("02" + w.devId + "0000ff");
        }
        String route = String.format("%02d", w.route);
        String text = w.word.equals("READ") ? "READ-" + w.devId + "-1234-12000-0000" + route + "000"
                : w.word + "-" + w.devId + "-1234-0000" + route + (w.word.equals("UPSI") ? "-000" : "");
        byte[] ascii = text.getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = Arrays.copyOf(ascii, ascii.length + (w.word.equals("READ") ? 5 : 1));
        out[ascii.length] = (byte) w.storage;
        if (w.word.equals("READ")) {
            System.arraycopy(IP, 0, out, ascii.length + 1, 4);
        }
        return out;
    }

    /** Reply whose byte 6 echoes the request's command byte, under the session key. */
    private byte[] frame(int type, byte[] front, byte[] plain) {
        byte[] f = front.clone();
        f[0] = (byte) type;
        byte[] enc = zk.encrypt(plain, plain.length, gateway.damKey());
        byte[] data = ZK.byteMerger3(f, ZK.shortToBytesG((short) enc.length), enc);
        return zk.getSendBytes(data, data.length);
    }
}
