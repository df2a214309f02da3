/* Stand-in for the LAN gateway ("host", a hardware box the app drives over UDP port 55555): a small UDP server that
 * reads and writes the app's own frames with the app's ZK (FE FE FE FE 89, type, sub, 9 front bytes, 2-byte length,
 * ciphertext, CRC), answers the F9 broadcast and the FE/FD handshake, and then each query or operation from its own
 * state (lights, sensors, security mode, DNS, version, meter tables, bus units, IR codes). Runs and tests seed and
 * read that state. A change made by setLight (a wall switch) is pushed (type 83, full status) to the last phone address, as
 * ControlLogic.keepAliveSocket expects. A phone's own operation is not pushed back to it: its reply already carries
 * the status, and a push would sit in the shared port-10086 socket and be taken as the reply to the next request. */
package standin.gateway;

import com.elneria.tfzniot.utils.ZK;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GatewayServer {
    public static final int DEFAULT_PORT = 55555;
    private static final byte[] ZERO_KEY = new byte[16];
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One device by its code: storage slot (-1 if none given), light route bits (route 1 = bit 7) and dimming levels. */
    private static final class Unit {
        int index = -1;
        int bits;
        final int[] levels = new int[8];
    }

    private final ZK zk = new ZK();
    private final byte[] baseKey;
    private final byte[] fixedKey;
    private final byte[] damKey = new byte[16];
    private DatagramSocket socket;
    private Thread loop;
    private volatile SocketAddress phone;
    /** The pairing side (StudySide): devices waiting to be learned; runs and tests seed and read it. */
    public final StudySide study = new StudySide(this);
    /** The IR side (IrSide): the IR transmitters and what is learned into them. */
    public final IrSide ir = new IrSide(this);

    private final Map<String, Unit> units = new LinkedHashMap<String, Unit>();
    private final Map<Integer, byte[]> sensors = new HashMap<Integer, byte[]>();
    private final Map<String, String> irCodes = new HashMap<String, String>();
    private final Map<String, String> lastCommands = new HashMap<String, String>();
    private int securityMode;
    private final byte[] dns = new byte[24];
    private String version = "01020304";
    private byte[] waterTable = new byte[256];
    private byte[] waterTypes = new byte[0];
    private final Map<String, byte[]> meters = new HashMap<String, byte[]>();
    private final Map<String, byte[]> busUnits = new HashMap<String, byte[]>();
    private int[] pm25 = new int[0];
    /** The devices on the gateway's RS-485 channels (runs and tests attach and read them). */
    public final BusDevices bus = new BusDevices();

    /** A gateway with the given 16-byte base key k; the app ends up with setkey(k) as its fixed key. */
    public GatewayServer(byte[] baseKey16) {
        baseKey = Arrays.copyOf(baseKey16, 16);
        fixedKey = zk.setkey(baseKey);
        RANDOM.nextBytes(damKey);
        System.arraycopy(new byte[]{0x7f, 0, 0, 1, 0x10, 0x0d}, 0, dns, 0, 6); // 127.0.0.1:3344
    }

    /** A gateway with a random base key. */
    public GatewayServer() {
        this(randomKey());
    }

    private static byte[] randomKey() {
        byte[] k = new byte[16];
        RANDOM.nextBytes(k);
        return k;
    }

    // ---------------------------------------------------------------- life cycle

    /** Binds port (0 picks a free one) on all local addresses, so broadcasts arrive too, and starts the loop. */
    public synchronized void start(int port) throws IOException {
        socket = new DatagramSocket(port);
        final DatagramSocket s = socket;
        loop = new Thread("gateway-standin") {
            @Override
            public void run() {
                receiveLoop(s);
            }
        };
        loop.setDaemon(true);
        loop.start();
    }

    public void stop() {
        DatagramSocket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s != null) {
            s.close();
        }
    }

    /** The bound port, or -1 when stopped. */
    public synchronized int port() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    /** Args: [port] [base key hex]; prints the fixed key the app will store and serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GatewayServer g = args.length > 1 ? new GatewayServer(ZK.hexStringToBytes(args[1])) : new GatewayServer();
        g.start(port);
        System.out.println("gateway stand-in on UDP " + g.port() + ", fixed key " + g.fixedKeyHex());
        g.loop.join();
    }

    private void receiveLoop(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
                byte[] reply;
                synchronized (this) {
                    reply = handle(Arrays.copyOf(buf, p.getLength()), p.getSocketAddress());
                }
                if (reply != null) {
                    s.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or a send failed: the loop condition decides
            } catch (RuntimeException e) {
                // a frame that decrypts to garbage: no reply, like a real box
            }
        }
    }

    // ---------------------------------------------------------------- frames

    /** Checks head, length and CRC, then dispatches on the two command bytes. Returns the reply or null. */
    private byte[] handle(byte[] b, SocketAddress from) {
        if (b.length < 20 || !"fefefefe89".equals(ZK.bytesToHexString(Arrays.copyOf(b, 5)))) {
            return null;
        }
        int n = (b[16] & 0xff) << 8 | (b[17] & 0xff);
        if (b.length < 20 + n) {
            return null;
        }
        byte[] crc = zk.getcrc(Arrays.copyOfRange(b, 5, 18 + n), 13 + n);
        if (crc[0] != b[18 + n] || crc[1] != b[19 + n]) {
            return null;
        }
        byte[] front = Arrays.copyOfRange(b, 5, 16);
        byte[] enc = Arrays.copyOfRange(b, 18, 18 + n);
        String cmd = ZK.bytesToHexString(Arrays.copyOf(front, 2));
        if ("f9f9".equals(cmd)) {
            return broadcast(front, zk.decrypt(enc, n, ZERO_KEY));
        }
        if ("01fe".equals(cmd) || "01fd".equals(cmd)) {
            return handshake(front, zk.decrypt(enc, n, fixedKey), from);
        }
        byte[] p = zk.decrypt(enc, n, damKey);
        if (front[0] == 3 && ir.study(front, p)) {
            phone = from; // answered once a remote key comes (IrSide.remoteKey)
            return null;
        }
        byte[] reply = study.answer(cmd, front, p);
        reply = reply != null ? reply : command(cmd, front, p);
        if (reply != null) {
            phone = from;
            lastCommands.put(cmd, ZK.bytesToHexString(p));
        }
        return reply;
    }

    /** One small method (or line) per command; null when the plaintext doesn't fit, e.g. under a wrong key. */
    private byte[] command(String cmd, byte[] front, byte[] p) {
        byte[] unit = "0102".equals(cmd) && front[2] == 0 ? busUnit(front, p) : null; // wifi lock, central AC: answer 81 only
        if (unit != null) return unit;
        if (front[0] == 1 && front[2] == 0 && front[3] == 0) return bus.relay(front, p, damKey, socket, phone); // RS-485 bus
        if (IrSide.FRONT.equals(ZK.bytesToHexString(front)) && IrSide.takes(p)) return ir.answer(p, t -> reply(0x82, front, t));
        if (ZigbeeLearning.FRONT.equals(ZK.bytesToHexString(front))) return ZigbeeLearning.of(this).answer(p, z -> reply(0x4a, front, z));
        switch (cmd) {
            case "c006": return status(front, p);
            case "c009": return sensorStatus(front, p);
            case "c0a1": return pm25(front, p);
            case "c005": return dnsQuery(front, p);
            case "6405": return dnsSet(front, p);
            case "0403": return light(front, p);
            case "04ff": return sensorRead(front, p);
            case "010b": return sensorCommand(front, p);           // gas valve, delete sensor
            case "0102": return reply(0x6f, front, new byte[1]);   // hotel fresh air, hex command
            case "ec1c": return ir(front, p);
            case "5603": return p.length == 1 && p[0] == 1 ? reply(0x56, front, ZK.hexStringToBytes(version)) : null;
            case "ca00": return reply(0x8f, 0x00, front, new byte[]{1});
            case "6300": return security(front, p, securityMode);
            case "6100": return security(front, p, 1);
            case "6200": return security(front, p, 0);
            case "cb0b": return water(front, p);
            default: return null;
        }
    }

    private static String ascii(byte[] p) {
        return new String(p, StandardCharsets.ISO_8859_1);
    }

    /** front with type/sub replaced, the 2-byte length, plain encrypted with key, wrapped by getSendBytes. */
    private byte[] frame(int type, int sub, byte[] front, byte[] plain, byte[] key) {
        byte[] f = front.clone();
        f[0] = (byte) type;
        f[1] = (byte) sub;
        byte[] enc = zk.encrypt(plain, plain.length, key);
        byte[] data = ZK.byteMerger3(f, ZK.shortToBytesG((short) enc.length), enc);
        return zk.getSendBytes(data, data.length);
    }

    private byte[] reply(int type, int sub, byte[] front, byte[] plain) {
        return frame(type, sub, front, plain, damKey);
    }

    /** Reply whose byte 6 echoes the request's command byte (c1 09, 83 03, dc 0b ...). */
    private byte[] reply(int type, byte[] front, byte[] plain) {
        return frame(type, front[1] & 0xff, front, plain, damKey);
    }

    // ---------------------------------------------------------------- key exchange

    /**
     * F9: the BCD time (zero key) gives Tm = minute byte + 51 and Ts = second byte + 51; the reply (type aa aa,
     * zero key) carries the four little-endian words of k plus Tm*Ts, Tm+Ts, Tm+1979 and Ts+809, which
     * BoniApplication.bcQuery and BCQueryReq subtract again.
     */
    private byte[] broadcast(byte[] front, byte[] time) {
        if (time.length != 7 || !isBcd(time, 7)) {
            return null;
        }
        long tm = time[5] + 51, ts = time[6] + 51;
        long[] add = {tm * ts, tm + ts, tm + 1979L, ts + 809L};
        ByteBuffer in = ByteBuffer.wrap(baseKey).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
            out.putInt((int) ((in.getInt() & 0xFFFFFFFFL) + add[i]));
        }
        return frame(0xaa, 0xaa, front, out.array(), ZERO_KEY);
    }

    /** FE (BCD time) and FD (time + 0000fffffffe + phone ip) under the fixed key; reply 8f fe / 8f fd, FD carries damKey. */
    private byte[] handshake(byte[] front, byte[] p, SocketAddress from) {
        if (p.length < 7 || !isBcd(p, 7)) {
            return null;
        }
        phone = from;
        boolean fd = front[1] == (byte) 0xfd;
        return frame(0x8f, front[1] & 0xff, front, fd ? damKey : Arrays.copyOf(p, 7), fixedKey);
    }

    private static boolean isBcd(byte[] b, int n) {
        for (int i = 0; i < n; i++) {
            if ((b[i] & 0x0f) > 9 || (b[i] >> 4 & 0x0f) > 9) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- queries

    /**
     * C0 06. "01 02": 168 bytes = 32 route bytes, sensor words of storage 32..63, 4 unit-bitmap bytes, 4 spare.
     * "15 01 00 00 00": BoniApplication.queryLightStatus (front[10] = 32) reads 27 bytes = 24 route bytes + 3
     * bitmap bytes; InnerQueryLightStatusReq (front[10] = 00 on the LAN) reads 59 bytes with the words of storage
     * 24..31 between them.
     */
    private byte[] status(byte[] front, byte[] p) {
        if (p.length == 2 && p[0] == 1 && p[1] == 2) {
            return reply(0xc1, front, highStatus());
        }
        if (!Arrays.equals(p, new byte[]{0x15, 1, 0, 0, 0})) {
            return null;
        }
        boolean shortForm = front[10] == 0x32;
        byte[] out = new byte[shortForm ? 27 : 59];
        putLights(out, 24, shortForm ? 24 : 56);
        if (!shortForm) {
            putWords(out, 24, 24, 8);
        }
        return reply(0xc1, front, out);
    }

    private byte[] highStatus() {
        byte[] out = new byte[168];
        putLights(out, 32, 160);
        putWords(out, 32, 32, 32);
        return out;
    }

    /** Route bytes at out[index] for units with index < slots; unit bit for index i is bit 7 - i%8 of out[bitmapAt + i/8]. */
    private void putLights(byte[] out, int slots, int bitmapAt) {
        for (Unit u : units.values()) {
            if (u.index >= 0 && u.index < slots) {
                out[u.index] = (byte) u.bits;
                out[bitmapAt + u.index / 8] |= (byte) (1 << (7 - u.index % 8));
            }
        }
    }

    /** The 4-byte sensor words of storage from .. from+count-1 at out[at..]. */
    private void putWords(byte[] out, int at, int from, int count) {
        for (int i = 0; i < count; i++) {
            System.arraycopy(word(from + i), 0, out, at + 4 * i, 4);
        }
    }

    private byte[] word(int storageIndex) {
        byte[] w = sensors.get(storageIndex);
        return w != null ? w : meterWord(storageIndex - 32);
    }

    /** Slot 32 + i holds a meter once type table byte 4 + i is set (not 00/FF) and id table bytes 128 + 4i.. (low first) name it. */
    private byte[] meterWord(int i) {
        if (i < 0 || 4 + i >= waterTypes.length || waterTypes[4 + i] == 0 || waterTypes[4 + i] == (byte) 0xff
                || 131 + 4 * i >= waterTable.length) {
            return new byte[4];
        }
        String address = String.format("%02x%02x%02x%02x", waterTable[131 + 4 * i] & 0xff, waterTable[130 + 4 * i] & 0xff,
                waterTable[129 + 4 * i] & 0xff, waterTable[128 + 4 * i] & 0xff);
        byte[] w = meters.get(address);
        return w == null ? new byte[4] : w;
    }

    /** C0 09 "15 01 00 00 00": reply c1 09, 96 bytes = storage 24..31, each 12 bytes (gas, pm2.5, light word: all the slot's word). */
    private byte[] sensorStatus(byte[] front, byte[] p) {
        if (!Arrays.equals(p, new byte[]{0x15, 1, 0, 0, 0})) {
            return null;
        }
        byte[] out = new byte[96];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 3; j++) {
                System.arraycopy(word(24 + i), 0, out, 12 * i + 4 * j, 4);
            }
        }
        return reply(0xc1, front, out);
    }

    /**
     * C0 A1: 201 bytes as PM25Activity reads them: run time and record time (little-endian seconds), 96 big-endian
     * readings (ffff = empty), one wrap offset. The run time is set so that exactly the seeded readings are shown.
     */
    private byte[] pm25(byte[] front, byte[] p) {
        if (p.length != 2 || p[0] != (byte) 0xc0 || p[1] != (byte) 0xa1) {
            return null;
        }
        ByteBuffer out = ByteBuffer.allocate(201).order(ByteOrder.LITTLE_ENDIAN);
        int recordTime = 18000;
        out.putInt(pm25.length == 0 ? -1 : recordTime + (pm25.length - 1) * 18000);
        out.putInt(pm25.length == 0 ? -1 : recordTime);
        out.order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < 96; i++) {
            out.putShort((short) (i < pm25.length ? pm25[i] : 0xffff));
        }
        return reply(0xc1, front, out.array());
    }

    /** C0 05 "01 02": reply c1 05, 24 bytes = 4 entries of ip (4) + port (2, low byte first). */
    private byte[] dnsQuery(byte[] front, byte[] p) {
        return p.length == 2 && p[0] == 1 && p[1] == 2 ? reply(0xc1, front, dns.clone()) : null;
    }

    /** 64 05: 16 bytes, ip + port of the first entry then zeros (InnerSettingDNSReq); stored, table echoed. */
    private byte[] dnsSet(byte[] front, byte[] p) {
        if (p.length != 16) {
            return null;
        }
        System.arraycopy(p, 0, dns, 0, 6);
        return reply(0xc1, front, dns.clone());
    }

    /** 04 FF "IRAA/IRAD/IRAE-1234-<id>-1234-1200": reply 84, ASCII, the two 4-hex-digit values at chars 23..31. */
    private byte[] sensorRead(byte[] front, byte[] p) {
        String t = ascii(p);
        int e = t.indexOf("-1234-", 10);
        if (!t.matches("IRA[ADE]-1234-.*-1234-1200") || e < 0) {
            return null;
        }
        Unit u = units.get(t.substring(10, e));
        String w = ZK.bytesToHexString(word(u == null ? -1 : u.index)).toUpperCase();
        StringBuilder head = new StringBuilder(t.substring(0, e + 5));
        head.setLength(23);
        String text = head.toString().replace('\0', '0') + w;
        return reply(0x84, front, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** 63 query (mode in byte 0) / 61 arm / 62 disarm (16 bytes of 55 = done); 16 zero bytes in, reply 63 00. */
    private byte[] security(byte[] front, byte[] p, int newMode) {
        if (!Arrays.equals(p, new byte[16])) {
            return null;
        }
        byte[] out = new byte[16];
        if (front[0] == 0x63) {
            out[0] = (byte) securityMode;
        } else {
            securityMode = newMode;
            Arrays.fill(out, (byte) 0x55);
        }
        return reply(0x63, 0x00, front, out);
    }

    // ---------------------------------------------------------------- operations

    /**
     * 04 03, ASCII. "SPTP-1234-<id>-1234-<4 hex>": 2 bits per route, route 1 in the top pair; 01 on, 10 off, 11 keep.
     * "SPTP-...-1234-0000-FFFF FFFF": brightness read, no change. "SPSI-1234-<id>-1234-0000-<8 levels>": 0..100 sets
     * the level (on when above 0), 255 keeps. Reply 83 (switch) or 85 (dimming, read) with the 168-byte status.
     */
    private byte[] light(byte[] front, byte[] p) {
        String t = ascii(p);
        int e = t.indexOf("-1234-", 10);
        boolean dim = t.startsWith("SPSI-1234-");
        if (e < 0 || !(dim || t.startsWith("SPTP-1234-"))) {
            return null;
        }
        String id = t.substring(10, e), arg = t.substring(e + 6);
        if (arg.startsWith("0000-")) {
            String[] levels = arg.substring(5).split(" ");
            for (int r = 1; dim && r <= 8 && r <= levels.length; r++) {
                int v = levels[r - 1].matches("\\d{1,3}") ? Integer.parseInt(levels[r - 1]) : 255;
                if (v <= 100) {
                    unit(id).levels[r - 1] = v;
                    setBit(unit(id), r, v > 0);
                }
            }
            return reply(0x85, front, highStatus());
        }
        if (!arg.matches("[0-9a-fA-F]{4}")) {
            return null;
        }
        int v = Integer.parseInt(arg, 16);
        for (int r = 1; r <= 8; r++) {
            int pair = v >> (16 - 2 * r) & 3;
            if (pair == 1 || pair == 2) {
                setBit(unit(id), r, pair == 1);
            }
        }
        return reply(0x83, front, highStatus());
    }

    private static void setBit(Unit u, int route, boolean on) {
        int bit = 1 << (8 - route);
        u.bits = on ? u.bits | bit : u.bits & ~bit;
    }

    private Unit unit(String devId) {
        Unit u = units.get(devId);
        if (u == null) {
            u = new Unit();
            units.put(devId, u);
        }
        return u;
    }

    /** EC 1C: 07, the function's storage value (4 bytes, low first), the transmitter code in ASCII; reply ec 1c. */
    private byte[] ir(byte[] front, byte[] p) {
        if (p.length < 6 || p[0] != 7) {
            return null;
        }
        long code = ByteBuffer.wrap(p, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
        String transmitter = new String(p, 5, p.length - 5, StandardCharsets.ISO_8859_1);
        if (!ir.send(transmitter, code)) {
            return null;
        }
        irCodes.put(transmitter, Long.toHexString(code));
        return reply(0xec, front, new byte[1]);
    }

    /** 01 0B, reply 6f: "IRCC-1234-<id>-1234-1200" closes the gas valve; "IRDE-1234-<id>-1234-0000" forgets the sensor (slot and reading). */
    private byte[] sensorCommand(byte[] front, byte[] p) {
        String t = ascii(p);
        int e = t.indexOf("-1234-", 10);
        if (e < 0 || !(t.startsWith("IRCC-1234-") || t.startsWith("IRDE-1234-"))) {
            return null;
        }
        Unit u = t.startsWith("IRDE") ? units.remove(t.substring(10, e)) : null;
        if (u != null) {
            sensors.remove(u.index);
        }
        return reply(0x6f, front, new byte[1]);
    }

    /**
     * 01 02 00 00 05 FF 25 80: units on the gateway's bus, each a small register block; reply 81 with the block.
     * Wifi lock "02 <id, 3 bytes> <cmd> 00 FF": register 0 = the last command (01 open, 06 bind).
     * Central AC "00 03 <outer> <inner> <sum + 4>" reads, "00 06 <outer> <inner> <pos> <value> <sum>" writes register
     * pos (sums of the bytes before, mod 256, as InnerQueryCACReq and InnerCACMD make them). Null for anything else.
     */
    private byte[] busUnit(byte[] front, byte[] p) {
        if (p.length == 7 && p[0] == 2 && p[5] == 0 && p[6] == (byte) 0xff) {
            byte[] lock = busBlock("lock-" + ZK.bytesToHexString(Arrays.copyOfRange(p, 1, 4)));
            lock[0] = p[4];
            return reply(0x81, front, lock.clone());
        }
        int sum = 0;
        for (int i = 0; i < p.length - 1; i++) {
            sum += p[i];
        }
        boolean read = p.length == 5 && p[1] == 3 && p[4] == (byte) (sum + 4);
        if (p.length < 5 || p[0] != 0 || !(read || p.length == 7 && p[1] == 6 && p[6] == (byte) sum)) {
            return null;
        }
        byte[] ac = busBlock("cac-" + (p[2] & 0xff) + "-" + (p[3] & 0xff));
        if (p[1] == 6 && (p[4] & 0xff) < ac.length) {
            ac[p[4] & 0xff] = p[5];
        }
        return reply(0x81, front, ac.clone());
    }

    private byte[] busBlock(String key) {
        byte[] b = busUnits.get(key);
        if (b == null) {
            b = new byte[16];
            busUnits.put(key, b);
        }
        return b;
    }

    /**
     * CB 0B, reply dc 0b: sub 0A reads the meter type table (empty until written: the app then makes a fresh one),
     * 0B reads the id table (plaintext 00); 0C / 0D write them (plaintext = the table), the reply echoes it.
     */
    private byte[] water(byte[] front, byte[] p) {
        boolean read = p.length == 1 && p[0] == 0;
        switch (front[2]) {
            case 0x0a: return read ? reply(0xdc, front, waterTypes) : null;
            case 0x0b: return read ? reply(0xdc, front, waterTable) : null;
            case 0x0c: waterTypes = p.clone(); return reply(0xdc, front, waterTypes);
            case 0x0d: waterTable = p.clone(); return reply(0xdc, front, waterTable);
            default: return null;
        }
    }

    /** Sends one frame (type, the sub of front, damKey) unasked to the last phone address, if there is one (IrSide). */
    void push(int type, byte[] front, byte[] plain) {
        SocketAddress to = phone;
        DatagramSocket s = socket;
        byte[] f;
        synchronized (this) {
            f = reply(type, front, plain);
        }
        try {
            if (to != null && s != null) {
                s.send(new DatagramPacket(f, f.length, to));
            }
        } catch (IOException e) {
            // the phone went away
        }
    }

    /** Sends the 168-byte status (type 83 00, damKey) to the last phone address, if there is one. */
    private void pushStatus() {
        SocketAddress to = phone;
        byte[] f;
        DatagramSocket s;
        synchronized (this) {
            s = socket;
            if (to == null || s == null) {
                return;
            }
            f = reply(0x83, 0x00, new byte[11], highStatus());
        }
        try {
            s.send(new DatagramPacket(f, f.length, to));
        } catch (IOException e) {
            // the phone went away; the next change tries again
        }
    }

    // ---------------------------------------------------------------- seeding and reading

    /** Hex of setkey(k): what the app stores as DEFAULT_KEY after the broadcast (and uses for FE/FD). */
    public String fixedKeyHex() {
        return ZK.bytesToHexString(fixedKey);
    }

    /** The session key FD hands out (what BoniApplication.setDamKey receives). */
    public byte[] damKey() {
        return damKey.clone();
    }

    /**
     * Gives device devId the storage slot the app's DevInfo.deviceStorageIndex names: lights 0..31 show in the
     * status replies, sensors 24..63 answer IRAA/IRAD/IRAE reads with that slot's word.
     */
    public synchronized void addDevice(String devId, int storageIndex) {
        unit(devId).index = storageIndex;
    }

    /** Whether the gateway holds device devId (added, or addressed by an operation, and not deleted since). */
    public synchronized boolean hasDevice(String devId) {
        return units.containsKey(devId);
    }

    /** Switches a route (1..8) as a wall switch would, and pushes the new status. */
    public void setLight(String devId, int route, boolean on) {
        synchronized (this) {
            setBit(unit(devId), route, on);
        }
        pushStatus();
    }

    public synchronized boolean isLightOn(String devId, int route) {
        Unit u = units.get(devId);
        return u != null && (u.bits & 1 << (8 - route)) != 0;
    }

    /** Last dimming level (0..100) set on a route. */
    public synchronized int lightLevel(String devId, int route) {
        Unit u = units.get(devId);
        return u == null ? 0 : u.levels[route - 1];
    }

    /** The 4-byte reading (8 hex digits) of the sensor in storage slot index (24..31 old units, 32..63 new). */
    public synchronized void setSensor(int storageIndex, String hex8) {
        sensors.put(storageIndex, Arrays.copyOf(ZK.hexStringToBytes(hex8), 4));
    }

    /** PM2.5 history, oldest first, at most 96 readings. */
    public synchronized void setPm25History(int... readings) {
        pm25 = Arrays.copyOf(readings, Math.min(96, readings.length));
    }

    public synchronized int securityMode() {
        return securityMode;
    }

    public synchronized void setSecurityMode(int mode) {
        securityMode = mode;
    }

    /** The 24-byte DNS table as hex (4 entries of ip + port low byte first). */
    public synchronized String dnsHex() {
        return ZK.bytesToHexString(dns);
    }

    /** Firmware version, 8 hex digits that read as decimal pairs (the app parses byte 1 as a decimal number). */
    public synchronized void setVersion(String hex8) {
        version = hex8;
    }

    public synchronized byte[] waterTable() {
        return waterTable.clone();
    }

    /** A water or electricity meter on the bus at address (8 hex digits) reading hex8; read once the tables bind it. */
    public synchronized void setMeter(String address, String hex8) {
        meters.put(address.toLowerCase(), ZK.hexStringToBytes(hex8));
    }

    /** The meter type table the app last wrote (empty before). */
    public synchronized byte[] waterTypes() {
        return waterTypes.clone();
    }

    /** Register block of a bus unit: "lock-<6 hex id>" (register 0 = last command), "cac-<outer>-<inner>"; null if never addressed. */
    public synchronized byte[] busUnit(String key) {
        byte[] b = busUnits.get(key);
        return b == null ? null : b.clone();
    }

    /** Hex of the last function storage value sent to the IR transmitter with this code, or null. */
    public synchronized String lastIrCode(String transmitter) {
        return irCodes.get(transmitter);
    }

    /** Plaintext hex of the last request with these two command bytes (e.g. "010b" gas valve, "ca00" hard scene). */
    public synchronized String lastCommand(String cmdHex) {
        return lastCommands.get(cmdHex.toLowerCase());
    }

}
