/* Stand-in for the gateway's Zigbee learning switch, part of the gateway stand-in (GatewayServer hands it the frames
 * SettingAdapter sends under the front 04 03 FF FF FF FF 27 66 00 08 01). "READ-12346" (zero-padded) opens learning
 * and "STSD-1234-...-1234" closes it; neither is answered, as the app sends them without waiting. "FEFECHREADFFFE"
 * asks for the channel: the reply (type 4a) is "FEFECH:" + the two-digit channel + "FFFE", the channel at characters
 * 7..8 where the app reads it: 20, the learning channel, while learning is open, else the working channel. */
package standin.gateway;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

public final class ZigbeeLearning {
    static final String FRONT = "0403ffffffff2766000801";
    private static final String WORKING_CHANNEL = "15";
    private static final Map<GatewayServer, ZigbeeLearning> SWITCHES = new WeakHashMap<GatewayServer, ZigbeeLearning>();

    private boolean open;

    private ZigbeeLearning() {
    }

    /** The learning switch of that gateway stand-in. */
    public static synchronized ZigbeeLearning of(GatewayServer gateway) {
        ZigbeeLearning z = SWITCHES.get(gateway);
        if (z == null) {
            SWITCHES.put(gateway, z = new ZigbeeLearning());
        }
        return z;
    }

    /** One plaintext under FRONT; returns wrap(reply text) for the channel query, else null. */
    synchronized byte[] answer(byte[] p, Function<byte[], byte[]> wrap) {
        String t = new String(p, StandardCharsets.ISO_8859_1);
        if (t.startsWith("READ-12346")) {
            open = true;
        } else if (t.matches("STSD-1234-.+-1234")) {
            open = false;
        } else if (t.equals("FEFECHREADFFFE")) {
            return wrap.apply(("FEFECH:" + channel() + "FFFE").getBytes(StandardCharsets.ISO_8859_1));
        }
        return null;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized String channel() {
        return open ? "20" : WORKING_CHANNEL;
    }
}
