/* Stand-in for the IR side of the gateway: the IR transmitters ("红外转发器") it reaches and what is learned into them,
 * part of the gateway stand-in (GatewayServer hands it the "DD.." texts InfraredNewTool sends under the front
 * 04 03 FF FF FF FF 27 66 00 08 01 and sends its answers back as type 82). A transmitter joins when its button is
 * pressed (press: an unasked "DDUP" report, which the app's study "getIP" waits for). Each transmitter keeps its
 * devices by "type-storage" and, for each, the codes learned into its key slots. A text for a transmitter the
 * gateway does not have is not answered. A transmitter asked to learn (DDSA) answers once a remote's key is pressed at
 * it (remoteKey); it sends (DDCA, DDCB) only a code learned into the slot asked for, keeps the last one it sent, and
 * keeps each air conditioner's state as its last send (DDCB) set it, which DDJA asks for.
 * The learning port keeps the codes remotes sent into its slots (storage values)
 * and the code last sent. */
package standin.gateway;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class IrSide {
    static final String FRONT = ZigbeeLearning.FRONT;
    private static final String NO_STORAGE = "00000000";

    private final GatewayServer gateway;
    /** transmitter address → description. */
    private final Map<String, String> transmitters = new LinkedHashMap<String, String>();
    /** transmitter address → "type-storage" → key → learned code. */
    private final Map<String, Map<String, Map<String, String>>> devices = new LinkedHashMap<String, Map<String, Map<String, String>>>();
    private int nextStorage = 0xA1;
    /** transmitter address → what it is learning now ("type-storage-keyType"), until a remote's key is pressed at it. */
    private final Map<String, String> learning = new LinkedHashMap<String, String>();
    /** transmitter address → the last key it sent ("command code", e.g. "P3 TV-MUTE"). */
    private final Map<String, String> lastSent = new LinkedHashMap<String, String>();
    /** "address-type-storage" → the air conditioner's state (10 characters, e.g. "A1B2C425D2"). */
    private final Map<String, String> airStates = new LinkedHashMap<String, String>();

    IrSide(GatewayServer gateway) {
        this.gateway = gateway;
    }

    /** Whether the plaintext is one of the IR texts ("DD.."). */
    static boolean takes(byte[] p) {
        return p.length > 4 && p[0] == 'D' && p[1] == 'D';
    }

    /** One "DDxA-00-addr-..." text; returns wrap(answer) or null (unknown transmitter, unknown text). */
    synchronized byte[] answer(byte[] p, Function<byte[], byte[]> wrap) {
        String t = new String(p, StandardCharsets.ISO_8859_1);
        if (!t.endsWith(".") || t.length() < 24 || !transmitters.containsKey(t.substring(8, 23))) {
            return null;
        }
        String[] f = t.substring(0, t.length() - 1).split("-");
        Map<String, Map<String, String>> devs = devices.get(f[2]);
        String echo = t.substring(7, t.length() - 1);
        switch (f[0]) {
            case "DDPA": // learn a device's address: a new storage unless it has one
                String storage = NO_STORAGE.equals(f[4]) ? learnDevice(f[2], f[3]) : f[4];
                devs.putIfAbsent(f[3] + "-" + storage, new LinkedHashMap<String, String>());
                return wrap.apply(bytes("DDMP-11-" + f[2] + "-" + f[3] + "-" + storage + "-" + f[5]));
            case "DDQA": // the device addresses of one type, three a page ("type-page")
                List<String> found = new ArrayList<String>();
                for (String key : devs.keySet()) {
                    if (key.startsWith(f[3] + "-")) {
                        found.add(key.substring(4));
                    }
                }
                StringBuilder page = new StringBuilder();
                for (int i = (Integer.parseInt(f[4]) - 1) * 3, n = 0; n < 3; i++, n++) {
                    page.append(i < found.size() ? found.get(i) : NO_STORAGE).append(',');
                }
                return wrap.apply(bytes("DDMQ-11-" + f[2] + "-" + f[3] + "-" + f[4] + "-" + page));
            case "DDDA": // clear: all (000, FFFFFFFF), a type (FFFFFFFF), a device (99980) or one key
                if ("FFFFFFFF".equals(f[4])) {
                    devs.keySet().removeIf(k -> "000".equals(f[3]) || k.startsWith(f[3] + "-"));
                } else if ("99980".equals(f[5])) {
                    devs.remove(f[3] + "-" + f[4]);
                } else if (devs.containsKey(f[3] + "-" + f[4])) {
                    devs.get(f[3] + "-" + f[4]).remove(f[5]);
                }
                return wrap.apply(bytes("DDMD-11" + echo));
            case "DDSA": // learn one key (60099) or the whole device (60000): answered by remoteKey
                learning.put(f[2], f[3] + "-" + f[4] + "-" + f[5]);
                return null;
            case "DDCA":
            case "DDCB":
                return send(t, f, wrap);
            case "DDJA": // an air conditioner's state, as its last send left it
                String state = airStates.get(f[2] + "-" + f[3] + "-" + f[4]);
                return state == null ? null : wrap.apply(bytes("DDMJ-11-" + f[2] + "-" + f[3] + "-" + f[4] + "-" + state));
            default:
                return null;
        }
    }

    /** DDCx-00-addr-type-storage-slot-command[-state]: sends the code learned into the slot; DDMA / DDMB echo it back. */
    private byte[] send(String t, String[] f, Function<byte[], byte[]> wrap) {
        Map<String, String> keys = devices.get(f[2]).get(f[3] + "-" + f[4]);
        String code = keys == null ? null : keys.get(f[5]);
        if (code == null) {
            return null;
        }
        lastSent.put(f[2], f[6] + " " + code);
        if (f.length > 7) {
            airStates.put(f[2] + "-" + f[3] + "-" + f[4], f[7].substring(0, 10));
        }
        return wrap.apply(bytes("DDM" + t.charAt(3) + "-11" + t.substring(7, t.length() - 1)));
    }

    /** A remote's key is pressed at the transmitter: if it is learning, it keeps the code in a free slot and answers DDMS. */
    public boolean remoteKey(String address, String code) {
        String learn;
        String slot;
        synchronized (this) {
            learn = learning.remove(address);
            if (learn == null) {
                return false;
            }
            String[] k = learn.split("-");
            Map<String, String> keys = devices.get(address).computeIfAbsent(k[0] + "-" + k[1], x -> new LinkedHashMap<String, String>());
            int n = 1;
            while (keys.containsKey(String.format("%05d", n))) {
                n++;
            }
            slot = String.format("%05d", n);
            keys.put(slot, code);
        }
        gateway.push(0x82, com.elneria.tfzniot.utils.ZK.hexStringToBytes(FRONT), bytes("DDMS-11-" + address + "-" + learn + "-" + slot));
        return true;
    }

    /** The last key the transmitter sent: the app's command and the learned code ("P3 TV-MUTE"), or null. */
    public synchronized String lastSent(String address) {
        return lastSent.get(address);
    }

    /** The codes learned into a device's slots (slot → code; empty if none). */
    public synchronized Map<String, String> keys(String address, String typeStorage) {
        Map<String, Map<String, String>> devs = devices.get(address);
        return devs == null || devs.get(typeStorage) == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(devs.get(typeStorage));
    }

    /** The air conditioner was left in this state (10 characters, as DDCB sets it). */
    public synchronized void airState(String address, String typeStorage, String state) {
        airStates.put(address + "-" + typeStorage, state);
    }

    /** The button of a transmitter is pressed: it joins and reports itself (DDUP, a 10-character description) to the phone. */
    public void press(String address, String description) {
        synchronized (this) {
            transmitters.put(address, description);
            devices.putIfAbsent(address, new LinkedHashMap<String, Map<String, String>>());
        }
        gateway.push(0x82, com.elneria.tfzniot.utils.ZK.hexStringToBytes(FRONT), bytes("DDUP-" + address + "-001-" + description));
    }

    /** The transmitter is unplugged: the gateway no longer has it, and texts for it go unanswered. */
    public synchronized void unplug(String address) {
        transmitters.remove(address);
    }

    /** A device of this type learned into the transmitter (as DDPA does); returns its storage. */
    public synchronized String learnDevice(String address, String type) {
        String storage = String.format("%08X", nextStorage++);
        devices.get(address).put(type + "-" + storage, new LinkedHashMap<String, String>());
        return storage;
    }

    /** The "type-storage" devices learned into the transmitter (empty if it has none or is unknown). */
    public synchronized List<String> devices(String address) {
        Map<String, Map<String, String>> devs = devices.get(address);
        return devs == null ? new ArrayList<String>() : new ArrayList<String>(devs.keySet());
    }

    // ---------------------------------------------------------------- the learning port (remote panels)
    /** What the app sends when it names no transponder: the gateway's own IR port, always there. */
    private static final String OWN_PORT = "000.000.000.000";
    /** storage value (4 hex digits) → the code a remote sent when it was learned there. */
    private final Map<String, String> slots = new LinkedHashMap<String, String>();
    private byte[] studying;
    private String lastPortSend;
    private int nextSlot = 1;

    /** A study "03 <port> 00 <slot> ..", 07 01 00 00 00: it waits for a remote key (remoteKey) and is answered then. */
    synchronized boolean study(byte[] front, byte[] p) {
        if (p.length != 5 || p[0] != 7 || p[1] != 1) {
            return false;
        }
        studying = front.clone();
        return true;
    }

    /**
     * A remote pointed at the transponder sends code: the study waiting learns it into a new slot and is answered
     * (7f, the port, the slot in front bytes 3..4). False when no study waits.
     */
    public boolean remoteKey(String code) {
        byte[] f;
        synchronized (this) {
            if (studying == null) {
                return false;
            }
            f = studying;
            studying = null;
            int slot = Integer.parseInt(learn(code), 16);
            f[3] = (byte) (slot >> 8);
            f[4] = (byte) slot;
        }
        gateway.push(0x7f, f, new byte[]{7, 1, 0, 0, 0});
        return true;
    }

    /** A code learned into a new slot (as a study does); returns the storage value. */
    public synchronized String learn(String code) {
        String slot = String.format("%04x", nextSlot++);
        slots.put(slot, code);
        return slot;
    }

    /** A send (EC 1C) of a slot through a transponder; false (no answer) for a transponder the gateway does not have. */
    synchronized boolean send(String transponder, long slot) {
        if (!OWN_PORT.equals(transponder) && !gateway.hasDevice(transponder)) {
            return false;
        }
        lastPortSend = slots.get(String.format("%04x", slot));
        return true;
    }

    /** The code of the slot last sent, or null (none sent, or the slot holds nothing). */
    public synchronized String lastSent() {
        return lastPortSend;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
