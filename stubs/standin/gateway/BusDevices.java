/* Stand-in for the RS-485 bus behind the gateway: the devices wired to its serial channels (central air-conditioning
 * gateways, thermostats, fresh-air units, a background-music module). The app wraps a bus frame in a gateway frame
 * whose front reads 01 <channel> 00 00 05 ff <baud> <parity> <data bits> <stop bits> (the hotel fresh-air command
 * shares the 01 02 lead, but not the 00 00). The gateway acknowledges the frame (type 6f), puts it on that channel
 * and relays the addressed device's answer (type 81, same front), both under the session key. Each device keeps its
 * registers, applies a write and answers a read from them; a frame that no device takes gets the 6f alone. Runs and
 * tests attach the devices to a channel and seed and read their registers. */
package standin.gateway;

import com.elneria.tfzniot.utils.CRC16;
import com.elneria.tfzniot.utils.ZK;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusDevices {
    /** About the time a 9600-baud bus takes to carry a short Modbus request and its answer. */
    private static final int BUS_MS = 30;

    /** A device on a channel: its answer to a frame on the bus, or null when the frame is not addressed to it. */
    public interface Device {
        byte[] answer(byte[] frame);
    }

    private final ZK zk = new ZK();
    private final Map<Integer, List<Device>> channels = new HashMap<Integer, List<Device>>();

    /** Wires device to channel (the front's second byte) and returns it. */
    public synchronized <D extends Device> D attach(int channel, D device) {
        List<Device> devices = channels.get(channel);
        if (devices == null) {
            devices = new ArrayList<Device>();
            channels.put(channel, devices);
        }
        devices.add(device);
        return device;
    }

    /** GatewayServer's hook: sends the 6f acknowledgement to phone, then returns the 81 relay of the answer, or null. */
    byte[] relay(byte[] front, byte[] frame, byte[] key, DatagramSocket socket, SocketAddress phone) {
        byte[] ack = wrap(0x6f, front, new byte[1], key);
        if (socket != null && phone != null) {
            try {
                socket.send(new DatagramPacket(ack, ack.length, phone));
            } catch (IOException e) {
                // the phone went away; the answer below goes the same way
            }
        }
        try {
            Thread.sleep(BUS_MS); // the request and the device's answer cross the bus after the ack
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] answer = answer(front[1] & 0xff, frame);
        return answer == null ? null : wrap(0x81, front, answer, key);
    }

    private synchronized byte[] answer(int channel, byte[] frame) {
        List<Device> devices = channels.get(channel);
        for (int i = 0; devices != null && i < devices.size(); i++) {
            byte[] a = devices.get(i).answer(frame);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    private byte[] wrap(int type, byte[] front, byte[] plain, byte[] key) {
        byte[] f = front.clone();
        f[0] = (byte) type;
        byte[] enc = zk.encrypt(plain, plain.length, key);
        byte[] data = ZK.byteMerger3(f, ZK.shortToBytesG((short) enc.length), enc);
        return zk.getSendBytes(data, data.length);
    }

    // ---------------------------------------------------------------- frame helpers

    /** b with its Modbus CRC appended, low byte first. */
    static byte[] withCrc(byte[] b) {
        int crc = CRC16.calcCrc16(b);
        byte[] out = Arrays.copyOf(b, b.length + 2);
        out[b.length] = (byte) crc;
        out[b.length + 1] = (byte) (crc >> 8);
        return out;
    }

    /** True when the last two bytes are the Modbus CRC of the rest, low byte first. */
    static boolean crcOk(byte[] f) {
        int n = f.length;
        return n > 2 && CRC16.calcCrc16(Arrays.copyOf(f, n - 2)) == ((f[n - 2] & 0xff) | (f[n - 1] & 0xff) << 8);
    }

    static int u16(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
    }

    /** Sum of b[0..n) modulo 256. */
    static int sum8(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += b[i] & 0xff;
        }
        return s & 0xff;
    }

    private static int value(Map<Integer, Integer> m, int key) {
        Integer v = m.get(key);
        return v == null ? 0 : v;
    }

    // ---------------------------------------------------------------- Modbus RTU

    /**
     * A Modbus RTU slave: 03 (and the Hailin thermostat's 41) read holding registers, 04 input registers, 06 and
     * 10 write holding registers; the answer is read data or the write's echo, with the CRC low byte first.
     */
    public static class Modbus implements Device {
        final int slave;
        final Map<Integer, Integer> holding = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> input = new HashMap<Integer, Integer>();

        public Modbus(int slave) {
            this.slave = slave;
        }

        /** The register where the device shows a setting written to reg: reg itself, unless it reports elsewhere. */
        protected int shownAt(int reg) {
            return reg;
        }

        /** Data bytes of a read of count items from at, or null for a function the device lacks. */
        protected byte[] data(int fn, int at, int count) {
            if (fn == 0x03 || fn == 0x41) {
                return words(holding, at, count);
            }
            return fn == 0x04 ? words(input, at, count) : null;
        }

        static byte[] words(Map<Integer, Integer> regs, int at, int count) {
            byte[] out = new byte[2 * count];
            for (int i = 0; i < count; i++) {
                int v = value(regs, at + i);
                out[2 * i] = (byte) (v >> 8);
                out[2 * i + 1] = (byte) v;
            }
            return out;
        }

        private void write(int reg, int v) {
            holding.put(reg, v);
            holding.put(shownAt(reg), v);
        }

        @Override
        public synchronized byte[] answer(byte[] f) {
            if (f.length < 8 || (f[0] & 0xff) != slave || !crcOk(f)) {
                return null;
            }
            int fn = f[1] & 0xff, at = u16(f, 2), count = u16(f, 4);
            if (fn == 0x06) {
                write(at, count);
                return f.clone();
            }
            if (fn == 0x10) {
                for (int i = 0; i < count && 8 + 2 * i < f.length - 2; i++) {
                    write(at + i, u16(f, 7 + 2 * i));
                }
                return withCrc(Arrays.copyOf(f, 6));
            }
            byte[] d = data(fn, at, count);
            if (d == null) {
                return null;
            }
            byte[] head = {(byte) slave, (byte) fn, (byte) d.length};
            return withCrc(ZK.byteMerger3(head, d, new byte[0]));
        }

        public synchronized int get(int reg) {
            return value(holding, reg);
        }

        public synchronized void set(int reg, int v) {
            holding.put(reg, v);
        }

        public synchronized void setInput(int reg, int v) {
            input.put(reg, v);
        }
    }

    /** Gree VRF gateway (CACGree): the settings of unit n, written at 4000 + 4n (power, set point, mode, fan), show in its status block at 6n. */
    public static class GreeGateway extends Modbus {
        public GreeGateway(int slave) {
            super(slave);
        }

        @Override
        protected int shownAt(int reg) {
            return reg >= 4000 ? (reg - 4000) / 4 * 6 + (reg - 4000) % 4 : reg;
        }
    }

    /**
     * H2M1 VRF gateway (CACH2M1): unit n has 91 registers from 40002 + 91n; the settings written at offsets 76
     * (power), 77 (mode), 78 (fan) and 80 (set point) show at offsets 0, 1, 2 and 6 of the same block.
     */
    public static class H2M1Gateway extends Modbus {
        public H2M1Gateway(int slave) {
            super(slave);
        }

        @Override
        protected int shownAt(int reg) {
            int k = (reg - 40002) % 91;
            int[] from = {76, 77, 78, 80}, to = {0, 1, 2, 6};
            for (int i = 0; reg >= 40002 && i < from.length; i++) {
                if (k == from[i]) {
                    return reg - k + to[i];
                }
            }
            return reg;
        }
    }

    /**
     * Midea VRF gateway (CACMedia): unit u keeps mode byte (bit 7 power), fan and set point at 32u + 1..3 and the
     * room reading at 32u + 4; 04 reads these registers, and the 01 coil read of block 128u returns the low bytes
     * of the mode and fan registers first.
     */
    public static class MideaGateway extends Modbus {
        public MideaGateway(int slave) {
            super(slave);
        }

        @Override
        protected byte[] data(int fn, int at, int count) {
            if (fn == 0x04) {
                return words(holding, at, count);
            }
            if (fn != 0x01) {
                return super.data(fn, at, count);
            }
            byte[] out = new byte[(count + 7) / 8];
            for (int i = 0; i < 2 && i < out.length; i++) {
                out[i] = (byte) value(holding, at / 4 + 1 + i);
            }
            return out;
        }
    }

    /** Aldes fresh-air unit (DevNewwindAidishi): function (register 1) and fan (2) show at 0x0B and 0x0C, before CO2 and temperature. */
    public static class AldesUnit extends Modbus {
        public AldesUnit(int slave) {
            super(slave);
        }

        @Override
        protected int shownAt(int reg) {
            return reg == 1 ? 0x0B : reg == 2 ? 0x0C : reg;
        }
    }

    // ---------------------------------------------------------------- other bus protocols

    /**
     * ZH/Daikin VRF gateway (CACZH, CACRC, CACDJ): 7-byte frames addr, command, value, 01, outdoor, indoor, sum.
     * Command 50 queries a unit; 31 power (1 on, 2 off), 32 set point, 33 mode, 34 fan write it. A query is
     * answered with 01 50 01 01 out in, the unit's five registers (STATUS..ROOM), three spare bytes and the sum;
     * a write with its echo.
     */
    public static class VrfGateway implements Device {
        public static final int STATUS = 0, SET_POINT = 1, MODE = 2, FAN = 3, ROOM = 4;
        final int addr;
        final Map<Integer, int[]> units = new HashMap<Integer, int[]>();

        public VrfGateway(int addr) {
            this.addr = addr;
        }

        private int[] unit(int out, int in) {
            int[] u = units.get(out << 8 | in);
            if (u == null) {
                u = new int[5];
                units.put(out << 8 | in, u);
            }
            return u;
        }

        @Override
        public synchronized byte[] answer(byte[] f) {
            if (f.length != 7 || (f[0] & 0xff) != addr || sum8(f, 6) != (f[6] & 0xff)) {
                return null;
            }
            int cmd = f[1] & 0xff;
            int[] u = unit(f[4] & 0xff, f[5] & 0xff);
            if (cmd >= 0x31 && cmd <= 0x34) {
                u[cmd - 0x31] = f[2] & 0xff;
                return f.clone();
            }
            if (cmd != 0x50) {
                return null;
            }
            byte[] out = new byte[15];
            System.arraycopy(f, 0, out, 0, 6);
            for (int i = 0; i < 5; i++) {
                out[6 + i] = (byte) u[i];
            }
            out[14] = (byte) sum8(out, 14);
            return out;
        }

        public synchronized int get(int out, int in, int reg) {
            return unit(out, in)[reg];
        }

        public synchronized void set(int out, int in, int reg, int v) {
            unit(out, in)[reg] = v;
        }
    }

    /**
     * SX VRF gateway (CACSX): frames 01 00 01 <fn> 00 01 out in ff ff, CRC-16. Function 03 reads a unit's eight
     * words from register 0x10 (switch, mode, fan, spare, set point in the high byte, room temperature, spare, spare);
     * 06 carries 00 10 and eight words, each not ffff replacing the register, and is answered with its head.
     */
    public static class SxGateway implements Device {
        final Map<Integer, int[]> units = new HashMap<Integer, int[]>();

        private int[] unit(int out, int in) {
            int[] u = units.get(out << 8 | in);
            if (u == null) {
                u = new int[8];
                Arrays.fill(u, 0xffff);
                units.put(out << 8 | in, u);
            }
            return u;
        }

        @Override
        public synchronized byte[] answer(byte[] f) {
            if (f.length < 12 || f[0] != 1 || f[1] != 0 || f[2] != 1 || !crcOk(f)) {
                return null;
            }
            int[] u = unit(f[6] & 0xff, f[7] & 0xff);
            if (f[3] == 0x06 && f.length == 30) {
                for (int i = 0; i < 8; i++) {
                    int w = u16(f, 12 + 2 * i);
                    if (w != 0xffff) {
                        u[i] = w;
                    }
                }
                return withCrc(Arrays.copyOf(f, 8));
            }
            if (f[3] != 0x03) {
                return null;
            }
            byte[] out = Arrays.copyOf(f, 28);
            out[10] = 0x00;
            out[11] = 0x10;
            for (int i = 0; i < 8; i++) {
                out[12 + 2 * i] = (byte) (u[i] >> 8);
                out[13 + 2 * i] = (byte) u[i];
            }
            return withCrc(out);
        }

        /** Register 0x10..0x17 of the unit. */
        public synchronized int get(int out, int in, int reg) {
            return unit(out, in)[reg - 0x10];
        }

        public synchronized void set(int out, int in, int reg, int v) {
            unit(out, in)[reg - 0x10] = v;
        }
    }

    /**
     * YL thermostat (DevYLTemp): 8-byte frames fn, addr, 00, flags, 00, 00, set point, (sum ^ a5). A0 reads, A4
     * writes the flags (0x10 on), A9 the set point; every frame is answered with fn, addr and the current bytes.
     */
    public static class YlThermostat implements Device {
        public static final int FLAGS = 3, SET_POINT = 6;
        final int addr;
        final byte[] state = new byte[8];

        public YlThermostat(int addr) {
            this.addr = addr;
        }

        @Override
        public synchronized byte[] answer(byte[] f) {
            if (f.length != 8 || (f[1] & 0xff) != addr || (sum8(f, 7) ^ 0xa5) != (f[7] & 0xff)) {
                return null;
            }
            int fn = f[0] & 0xff;
            if (fn == 0xa4) {
                state[FLAGS] = f[FLAGS];
            } else if (fn == 0xa9) {
                state[SET_POINT] = f[SET_POINT];
            } else if (fn != 0xa0) {
                return null;
            }
            byte[] out = state.clone();
            out[0] = f[0];
            out[1] = f[1];
            out[7] = (byte) (sum8(out, 7) ^ 0xa5);
            return out;
        }

        public synchronized int get(int at) {
            return state[at] & 0xff;
        }

        public synchronized void set(int at, int v) {
            state[at] = (byte) v;
        }
    }

    /**
     * Background-music module (DevBGMusic2): frames fa, addr, key, 00, sum of the first three, fe, answered with
     * their echo. Keys: 51 start, 52 power off, 37 play, 38 stop, 41/42 volume up/down, 31/32 previous/next track,
     * 77 external source, 7a online.
     */
    public static class MusicModule implements Device {
        public static final int POWER = 0, PLAYING = 1, VOLUME = 2, TRACK = 3, SOURCE = 4, ONLINE = 5;
        final int addr;
        final int[] state = new int[6];

        public MusicModule(int addr) {
            this.addr = addr;
        }

        @Override
        public synchronized byte[] answer(byte[] f) {
            if (f.length != 6 || (f[0] & 0xff) != 0xfa || (f[5] & 0xff) != 0xfe || (f[1] & 0xff) != addr
                    || sum8(f, 3) != (f[4] & 0xff)) {
                return null;
            }
            switch (f[2] & 0xff) {
                case 0x51: state[POWER] = 1; break;
                case 0x52: state[POWER] = 0; break;
                case 0x37: state[PLAYING] = 1; break;
                case 0x38: state[PLAYING] = 0; break;
                case 0x41: state[VOLUME]++; break;
                case 0x42: state[VOLUME] = Math.max(0, state[VOLUME] - 1); break;
                case 0x31: state[TRACK]--; break;
                case 0x32: state[TRACK]++; break;
                case 0x77: state[SOURCE] = 1; break;
                case 0x7a: state[ONLINE] = 1; break;
                default: return null;
            }
            return f.clone();
        }

        public synchronized int get(int what) {
            return state[what];
        }

        public synchronized void set(int what, int v) {
            state[what] = v;
        }
    }
}
