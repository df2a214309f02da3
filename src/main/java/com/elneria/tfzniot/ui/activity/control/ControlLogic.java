package com.elneria.tfzniot.ui.activity.control;

import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.InfraredStorage;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.utils.db.DBManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ControlLogic {
    public static final String TAG = ControlLogic.class.getSimpleName();
    /**
     * Assigned only in getInstance and not reset anywhere in this class, so the ControlService
     * passed on the first call is the one every later caller uses.
     */
    public static ControlLogic instance;
    /**
     * Set by keepAliveSocket_close and cleared by keepAliveSocket_restart. The listener thread
     * reads it to decide whether to close its socket and whether to restart after its receive loop
     * ends. It is volatile so that a change made on the caller's thread is seen by the listener
     * thread.
     */
    public volatile boolean isDestroyAliveSocket;
    int wifilockcount = 0;
    /**
     * Supplies the crypto helper zk, the application settings (hosts, ports, key), the handler,
     * and the result fields (recstr, aliveRecstr, deviceId, position, address) that the receive
     * paths write.
     */
    private ControlService act;
    /**
     * Called once for every datagram the keep-alive loop receives. It has to be set before
     * lightStatusListener starts that loop.
     */
    private ControlService.LightStatusCallBack callback;
    /**
     * Called by sendStudyPhoneReq for each received datagram that passes its backType filter.
     */
    private ControlService.StudyCallBack studyCallback;

    /**
     * Volatile because keepAliveSocket_close closes it from another thread while the listener
     * thread is blocked in receive. Closing it makes that receive throw, which ends the loop.
     */
    private volatile DatagramSocket aliveSocket;
    /**
     * The thread currently running keepAliveSocket. Each restart replaces it, and
     * keepAliveSocket_close joins it.
     */
    private volatile Thread aliveThread;

    private ControlLogic(ControlService act) {
        this.act = act;
    }

    /**
     * Later calls return the existing instance and ignore their argument.
     */
    public static ControlLogic getInstance(ControlService act) {
        if (instance == null) {
            instance = new ControlLogic(act);
        }
        return instance;
    }

    public void setCallback(ControlService.LightStatusCallBack callback) {
        this.callback = callback;
    }

    public void setStudyCallback(ControlService.StudyCallBack studyCallback) {
        this.studyCallback = studyCallback;
    }

    /*
     * 发送码线通用学习获取
     */
    public void sendZJTStudyReading(final DevInfo studyDev, final int type) {
        // 帧头为同步帧头
        byte[] frontcmd = {4, -1, -64, -88, 1, 5, 39, 102, 0, 8, 0};

        // 如果是网络版
        if (Constants.getInstance().connectType == 4098) {
            // The header is patched only when connectType is 4098: byte 10 is set to 0x32, then
            // the serial's bytes are copied in starting at byte 9. A two-byte serial overwrites
            // byte 10 again, and a serial longer than two bytes does not fit in the 11-byte
            // header, so arraycopy throws.
            byte[] lastByte = BoniApplication.hexStringToBytes("32"); // 设备类型
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {// 序列号
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }


        // The request payload is the fixed text READ-1234, encrypted with the application key. The
        // frame is header, then the two-byte ciphertext length, then the ciphertext, and
        // zk.getSendBytes turns it into the bytes actually sent.
        String readStr = "READ-1234";
        byte[] data = readStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);
        Logg.e("RoomDevActivity", " [send_imsi] " + send_imsi);

        // Network I/O runs on a new thread because sendPhoneReq blocks in receive for up to 10
        // seconds. Results reach the caller only through act.handler and act.studyFinish.
        new Thread() {
            public void run() {
                Logg.e("RoomDevActivity", "before send ----------");

                // connectType 4098 selects the netHost/netRemoteport pair, otherwise
                // host/remoteport is used; in both cases the local port is
                // act.application.hostport.
                if (Constants.getInstance().connectType == 4098) {
                    sendPhoneReq(send_imsi, act.application.netHost, act.application.netRemoteport, act.application.hostport);
                } else {
                    sendPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport);
                }

                Logg.e("RoomDevActivity", act.recstr + "----------");
                // sendPhoneReq either fills recstr from the reply or sets it to null when
                // receiving throws IOException, so a value left over from an earlier request is
                // not seen here.
                if (act.recstr != null) {
                    // Hex characters 10-12 are the reply's sixth byte, the command code. 84 is the
                    // only code this request accepts; any other code is reported as message 0.
                    String packetTrue = act.recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("84")) {
                        // Bytes 16-17 (hex 32-36) hold the ciphertext length in bytes, read
                        // big-endian, and buchang is that length in hex characters. Example: 0010
                        // gives len 16 and buchang 32, so the ciphertext is at hex 36-68 and the
                        // CRC at 68-72.
                        int len = Integer.parseInt(act.recstr.substring(32, 36), 16);
                        int buchang = 0;
                        buchang = len * 2;

                        // Guards the substrings below: the hex reply must be long enough to hold
                        // the header, the ciphertext and the four-character CRC.
                        if (act.recstr.length() < 36 + buchang + 4) {
                            act.handler.sendEmptyMessage(0);
                            return;
                        }

                        // The CRC covers everything from the command byte through the end of the
                        // ciphertext (hex 10 up to 36+buchang) and is compared, ignoring case,
                        // with the two bytes right after it. With buchang 32 that is 29 bytes
                        // checked against hex 68-72.
                        String crcValue = act.recstr.substring(36 + buchang, 36 + buchang + 4);
                        String crcStr = act.recstr.substring(10, 36 + buchang);
                        byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                        String crcStrCheck = BoniApplication.bytesToHexString(act.zk.getcrc(crcByte, crcByte.length));

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            // 获取秘文部分
                            String mingStr = act.recstr.substring(36, 36 + buchang);
                            // The hex ciphertext is decoded back to bytes and decrypted with the
                            // same key used for the request.
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            // 解密
                            byte[] d = act.zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, act.application.getDamKey());
                            // The plaintext is read as ISO-8859-1 so each decrypted byte becomes
                            // exactly one char; the try exists only to satisfy the checked
                            // exception for the charset name.
                            String dataStr = "";
                            try {
                                dataStr = new String(d, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logg.e("RoomDevActivity", "回码:" + dataStr);
                            // Reading, and any text with an unrecognised prefix, sends control to
                            // studyReading, which keeps listening on the same socket for the
                            // device's answer.
                            if ("Reading".equals(dataStr)) {
                                studyReading(studyDev, type, "");
                            } else if (dataStr.startsWith("IRUA")) {
                                // Replies have the form PREFIX-id-...-tail. strArr[1] becomes
                                // deviceId, characters 4-6 of the last part become position, and
                                // the last decrypted byte in hex becomes address. Example:
                                // IRUA-1A2B-00A107 gives deviceId 1A2B, position 07 and address
                                // 37, the hex of the final character 7.
                                String byteStr = BoniApplication.bytesToHexString(d);
                                String[] strArr = dataStr.split("-");
                                Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                                // A reply with no dash, or with a last part shorter than six
                                // characters, throws here on the worker thread, and no message is
                                // posted.
                                act.position = strArr[strArr.length - 1];
                                act.position = act.position.substring(4, 6);
                                act.address = byteStr.substring(byteStr.length() - 2, byteStr.length());
                                Logg.e("RoomDevActivity", "positon : " + act.position);
                                Logg.e("RoomDevActivity", "address :" + act.address);
                                act.deviceId = strArr[1];
                                // studyFinish receives the fields just stored on act, plus null
                                // and the caller's original type.
                                act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                            } else if (dataStr.startsWith("IRUD")) {
                                // IRUD is parsed exactly like the IRUA branch above.
                                String byteStr = BoniApplication.bytesToHexString(d);
                                String[] strArr = dataStr.split("-");
                                Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                                act.position = strArr[strArr.length - 1];
                                act.position = act.position.substring(4, 6);
                                act.address = byteStr.substring(byteStr.length() - 2, byteStr.length());
                                Logg.e("RoomDevActivity", "positon : " + act.position);
                                Logg.e("RoomDevActivity", "address :" + act.address);
                                act.deviceId = strArr[1];
                                act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                            } else if (dataStr.startsWith("IRUV")) {
                                // IRUV, the third prefix this request accepts, gets the same
                                // parsing.
                                String byteStr = BoniApplication.bytesToHexString(d);
                                String[] strArr = dataStr.split("-");
                                Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                                act.position = strArr[strArr.length - 1];
                                act.position = act.position.substring(4, 6);
                                act.address = byteStr.substring(byteStr.length() - 2, byteStr.length());
                                Logg.e("RoomDevActivity", "positon : " + act.position);
                                Logg.e("RoomDevActivity", "address :" + act.address);
                                act.deviceId = strArr[1];
                                act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                            } else {
                                studyReading(studyDev, type, "");
                            }
                        } else {
                            // A CRC mismatch is reported as message 0, just like a wrong command
                            // code or no reply.
                            act.handler.sendEmptyMessage(0);
                        }
                    } else {
                        act.handler.sendEmptyMessage(0);
                    }
                } else {
                    act.handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /*
     * 甲醛通用学习获取
     */
    public void sendHchoStudyReading(final DevInfo studyDev, final int type) {
        // 帧头为同步帧头
        byte[] frontcmd = {4, -1, -64, -88, 1, 5, 39, 102, 0, 8, 0};

        // 如果是网络版
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32"); // 设备类型
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {// 序列号
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }


        // Sends the same READ-1234 frame as sendZJTStudyReading and expects command code 84; only
        // the accepted plaintext prefix differs.
        String readStr = "READ-1234";
        byte[] data = readStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);
        Logg.e("RoomDevActivity", " [send_imsi] " + send_imsi);

        new Thread() {
            public void run() {
                Logg.e("RoomDevActivity", "before send ----------");

                if (Constants.getInstance().connectType == 4098) {
                    sendPhoneReq(send_imsi, act.application.netHost, act.application.netRemoteport, act.application.hostport);
                } else {
                    sendPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport);
                }

                Logg.e("RoomDevActivity", act.recstr + "----------");
                if (act.recstr != null) {
                    String packetTrue = act.recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("84")) {
                        int len = Integer.parseInt(act.recstr.substring(32, 36), 16);
                        int buchang = 0;
                        buchang = len * 2;

                        if (act.recstr.length() < 36 + buchang + 4) {
                            act.handler.sendEmptyMessage(0);
                            return;
                        }

                        String crcValue = act.recstr.substring(36 + buchang, 36 + buchang + 4);
                        String crcStr = act.recstr.substring(10, 36 + buchang);
                        byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                        String crcStrCheck = BoniApplication.bytesToHexString(act.zk.getcrc(crcByte, crcByte.length));

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            // 获取秘文部分
                            String mingStr = act.recstr.substring(36, 36 + buchang);
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            // 解密
                            byte[] d = act.zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, act.application.getDamKey());
                            String dataStr = "";
                            try {
                                dataStr = new String(d, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logg.e("RoomDevActivity", "回码:" + dataStr);
                            // Only the IRUD prefix completes learning here; Reading and any other
                            // text send control to studyReading to wait for another datagram.
                            if ("Reading".equals(dataStr)) {
                                studyReading(studyDev, type, "");
                            } else if (dataStr.startsWith("IRUD")) {
                                String byteStr = BoniApplication.bytesToHexString(d);
                                String[] strArr = dataStr.split("-");
                                Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                                act.position = strArr[strArr.length - 1];
                                act.position = act.position.substring(4, 6);
                                act.address = byteStr.substring(byteStr.length() - 2, byteStr.length());
                                Logg.e("RoomDevActivity", "positon : " + act.position);
                                Logg.e("RoomDevActivity", "address :" + act.address);
                                act.deviceId = strArr[1];
                                act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                            } else {
                                studyReading(studyDev, type, "");
                            }
                        } else {
                            act.handler.sendEmptyMessage(0);
                        }
                    } else {
                        act.handler.sendEmptyMessage(0);
                    }
                } else {
                    act.handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /*
     * 调光调色学习获取
     */
    public void sendLightSenceStudyReading(final DevInfo studyDev, final int type) {
        // 帧头为同步帧头
        byte[] frontcmd = {4, -1, -64, -88, 1, 5, 39, 102, 0, 8, 0};

        // 如果是网络版
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32"); // 设备类型
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {// 序列号
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }


        // Same READ-1234 request and the same reply checks as the other learning methods above.
        String readStr = "READ-1234";
        byte[] data = readStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);
        Logg.e("RoomDevActivity", " [send_imsi] " + send_imsi);

        new Thread() {
            public void run() {
                Logg.e("RoomDevActivity", "before send ----------");

                if (Constants.getInstance().connectType == 4098) {
                    sendPhoneReq(send_imsi, act.application.netHost, act.application.netRemoteport, act.application.hostport);
                } else {
                    sendPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport);
                }

                Logg.e("RoomDevActivity", act.recstr + "----------");
                if (act.recstr != null) {
                    String packetTrue = act.recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("84")) {
                        int len = Integer.parseInt(act.recstr.substring(32, 36), 16);
                        int buchang = 0;
                        buchang = len * 2;

                        if (act.recstr.length() < 36 + buchang + 4) {
                            act.handler.sendEmptyMessage(0);
                            return;
                        }

                        String crcValue = act.recstr.substring(36 + buchang, 36 + buchang + 4);
                        String crcStr = act.recstr.substring(10, 36 + buchang);
                        byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                        String crcStrCheck = BoniApplication.bytesToHexString(act.zk.getcrc(crcByte, crcByte.length));

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            // 获取秘文部分
                            String mingStr = act.recstr.substring(36, 36 + buchang);
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            // 解密
                            byte[] d = act.zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, act.application.getDamKey());
                            String dataStr = "";
                            try {
                                dataStr = new String(d, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logg.e("RoomDevActivity", "回码:" + dataStr);
                            if ("Reading".equals(dataStr)) {
                                studyReading(studyDev, type, "");
                            } else if (dataStr.startsWith("IRUE")) {
                                String byteStr = BoniApplication.bytesToHexString(d);
                                String[] strArr = dataStr.split("-");
                                Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                                act.position = strArr[strArr.length - 1];
                                act.position = act.position.substring(4, 6);
                                act.address = byteStr.substring(byteStr.length() - 2, byteStr.length());
                                Logg.e("RoomDevActivity", "positon : " + act.position);
                                Logg.e("RoomDevActivity", "address :" + act.address);
                                act.deviceId = strArr[1];
                                act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                            } else {
                                studyReading(studyDev, type, "");
                            }
                        } else {
                            act.handler.sendEmptyMessage(0);
                        }
                    } else {
                        act.handler.sendEmptyMessage(0);
                    }
                } else {
                    act.handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /*
     * 燃气学习获取
     */
    public void sendGasStudyReading(final DevInfo studyDev, final int type) {
        // 帧头为同步帧头
        byte[] frontcmd = {4, -1, -64, -88, 1, 5, 39, 102, 0, 8, 0};

        // 如果是网络版
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32"); // 设备类型
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {// 序列号
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }

        // Same READ-1234 request and reply checks as the other learning methods.
        String readStr = "READ-1234";
        byte[] data = readStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);
        Logg.e("RoomDevActivity", " [send_imsi] " + send_imsi);

        new Thread() {
            public void run() {
                Logg.e("RoomDevActivity", "before send ----------");

                if (Constants.getInstance().connectType == 4098) {
                    sendPhoneReq(send_imsi, act.application.netHost, act.application.netRemoteport, act.application.hostport);
                } else {
                    sendPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport);
                }

                Logg.e("RoomDevActivity", act.recstr + "----------");
                if (act.recstr != null) {
                    String packetTrue = act.recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("84")) {
                        int len = Integer.parseInt(act.recstr.substring(32, 36), 16);
                        int buchang = 0;
                        buchang = len * 2;

                        if (act.recstr.length() < 36 + buchang + 4) {
                            act.handler.sendEmptyMessage(0);
                            return;
                        }

                        String crcValue = act.recstr.substring(36 + buchang, 36 + buchang + 4);
                        String crcStr = act.recstr.substring(10, 36 + buchang);
                        byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                        String crcStrCheck = BoniApplication.bytesToHexString(act.zk.getcrc(crcByte, crcByte.length));

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            // 获取秘文部分
                            String mingStr = act.recstr.substring(36, 36 + buchang);
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            // 解密
                            byte[] d = act.zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, act.application.getDamKey());
                            String dataStr = "";
                            try {
                                dataStr = new String(d, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logg.e("RoomDevActivity", "回码:" + dataStr);
                            if ("Reading".equals(dataStr)) { // 如果是Reading，说明设备在等待学习
                                // 继续等待学习
                                studyReading(studyDev, type, "");
                            } else if (dataStr.startsWith("IRUC")) {
                                // IRUC is the only prefix this request accepts; it is parsed like
                                // the other prefixes.
                                String byteStr = BoniApplication.bytesToHexString(d);
                                String[] strArr = dataStr.split("-");
                                Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                                act.position = strArr[strArr.length - 1];
                                act.position = act.position.substring(4, 6);
                                act.address = byteStr.substring(byteStr.length() - 2, byteStr.length());
                                Logg.e("RoomDevActivity", "positon : " + act.position);
                                Logg.e("RoomDevActivity", "address :" + act.address);
                                act.deviceId = strArr[1];
                                act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                            } else {
                                studyReading(studyDev, type, "");
                            }
                        } else {
                            act.handler.sendEmptyMessage(0);
                        }
                    } else {
                        act.handler.sendEmptyMessage(0);
                    }
                } else {
                    act.handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /*
     * wifi锁学习
     */
    public void sendWifiLockStudyReading(final DevInfo studyDev, final int type) {
        // This request uses its own header values; in network mode it is patched at bytes 9-10
        // like the other headers.
        byte[] frontcmd = {1, 2, 0, 0, 5, -1, 37, -128, 0, 8, 1};

        // 如果是网络版
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32"); // 设备类型
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {// 序列号
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }

        String readStr = "READ-1234";
        byte[] data = readStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);
        // Logged as hex, so the actual frame bytes show in the log.
        Logg.e("RoomDevActivity", " [send_imsi] " + BoniApplication.bytesToHexString(send_imsi));

        new Thread() {
            public void run() {
                Logg.e("RoomDevActivity", "before send ----------");

                if (Constants.getInstance().connectType == 4098) {
                    // Waits up to 20 seconds for the reply instead of sendPhoneReq's 10-second
                    // default.
                    sendPhoneReq(send_imsi, act.application.netHost, act.application.netRemoteport, act.application.hostport, 20 * 1000);
                } else {
                    sendPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport, 20 * 1000);
                }

                Logg.e("RoomDevActivity", act.recstr + "----------");
                // Replies of 36 hex characters or fewer, and a null recstr, go to
                // studyReadingWifiLock instead of posting message 0. With a null recstr,
                // sendPhoneReq has already closed the socket, so that receive throws and message 0
                // follows from there.
                if (act.recstr != null && act.recstr.length() > 36) {
                    String packetTrue = act.recstr.substring(10, 12);
                    // This flow expects command code 81, where the other learning methods expect
                    // 84; any other code keeps listening.
                    if (packetTrue.equalsIgnoreCase("81")) {
                        // No length guard comes before the substrings, so this try turns a
                        // malformed length or a substring past the end into message 0.
                        try {
                            int len = Integer.parseInt(act.recstr.substring(32, 36), 16);
                            int buchang = 0;
                            buchang = len * 2;

                            String crcValue = act.recstr.substring(36 + buchang, 36 + buchang + 4);
                            String crcStr = act.recstr.substring(10, 36 + buchang);
                            byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                            String crcStrCheck = BoniApplication.bytesToHexString(act.zk.getcrc(crcByte, crcByte.length));
                            if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                                // 获取秘文部分
                                String mingStr = act.recstr.substring(36, 36 + buchang);
                                Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                                // 解密
                                byte[] d = act.zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, act.application.getDamKey());
                                String byteStr = BoniApplication.bytesToHexString(d);
                                // Success needs exactly seven decrypted bytes, the first 0x02 and
                                // the last ff; bytes 1-3 become deviceId. Example: 02a1b2c30000ff
                                // gives deviceId a1b2c3.
                                if (byteStr.length() == 14 && byteStr.startsWith("02") && byteStr.endsWith("ff")) {
                                    act.deviceId = byteStr.substring(2, 8);
                                    // position and address are passed as act currently holds them;
                                    // this flow never sets them.
                                    act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                                } else {
                                    act.handler.sendEmptyMessage(0);
                                }
                            } else {
                                act.handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            act.handler.sendEmptyMessage(0);
                        }
                    } else {
                        // 其他命令，继续等待回码
                        studyReadingWifiLock(studyDev, type, "");
                    }
                } else {
                    studyReadingWifiLock(studyDev, type, "");
                }
            }
        }.start();
    }

    /*
     * 新风学习获取
     */
    public void sendNewwindStudyReading(final DevInfo studyDev, final int type, final String backType) {
        // 帧头为同步帧头
        byte[] frontcmd = {4, 3, -64, -88, 1, -21, 39, 102, 0, 8, 1};

        // 如果是网络版
        if (Constants.getInstance().connectType == 4098) {
            // Same network-mode patch as the other headers: device-type byte 10, then the serial's
            // bytes from byte 9.
            byte[] lastByte = BoniApplication.hexStringToBytes("32"); // 设备类型
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {// 序列号
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }


        // Same READ-1234 payload as the other learning methods. Replies are handled by
        // sendStudyPhoneReq, which gives each reply whose command code matches backType to
        // studyCallback instead of parsing it here.
        String readStr = "READ-1234";
        byte[] data = readStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);

        // Runs on its own thread because sendStudyPhoneReq keeps receiving until its socket closes
        // or a timeout occurs.
        new Thread() {
            public void run() {

                if (Constants.getInstance().connectType == 4098) {
                    sendStudyPhoneReq(send_imsi, act.application.netHost, act.application.netRemoteport, act.application.hostport, studyDev, type, backType);
                } else {
                    sendStudyPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport, studyDev, type, backType);
                }

            }
        }.start();
    }

    /*
     * 发送命令
     */
    public void sendPhoneReq(byte[] phone, String host, int sendport, int localport) {
        // Passing -1 makes the five-argument form use its 10-second default timeout.
        sendPhoneReq(phone, host, sendport, localport, -1);
    }

    /*
     * 发送命令
     */
    public void sendPhoneReq(byte[] phone, String host, int sendport, int localport, int timeout) {
        // Closing any previous socket also ends a sendStudyPhoneReq loop still receiving on it:
        // its blocked receive throws once the socket is closed.
        if (SocketClient.socket != null) {
            SocketClient.socket.close();
        }
        SocketClient.socket = null;

        try {
            if (SocketClient.socket == null) {
                // The socket is created unbound so that SO_REUSEADDR can be set before bind. Every
                // call in this class passes act.application.hostport as localport, the same port
                // lightStatusListener binds.
                SocketClient.socket = new DatagramSocket(null);
                SocketClient.socket.setReuseAddress(true);
                SocketClient.socket.bind(new InetSocketAddress(localport));
            }
            // The host is resolved on each call, on the worker thread.
            InetAddress address = InetAddress.getByName(host);
            DatagramPacket packet = new DatagramPacket(phone, phone.length, address, sendport);
            SocketClient.socket.send(packet);

        } catch (IOException e) {
            // A failed resolve or send is only printed; the method still goes on to wait for a
            // reply.
            e.printStackTrace();
        }
        // 返回的信息
        byte[] buff = new byte[300]; // 触发返回的回码
        // The reply is read into a new 300-byte buffer. The whole buffer, not just the getLength()
        // bytes received, is passed to bytesToHexString.
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);

        try {
            // A timeout of zero or less falls back to 10 seconds. SocketTimeoutException is an
            // IOException, so a timeout ends up in the catch below.
            if (timeout > 0) {
                SocketClient.socket.setSoTimeout(timeout);
            } else {
                SocketClient.socket.setSoTimeout(10 * 1000);
            }
            SocketClient.socket.receive(packetByte);// 阻塞至收到回码
            if (packetByte != null) {
                byte[] recbyte = packetByte.getData();
                int reclen1 = packetByte.getLength();
                // On success the socket stays open, so studyReading, studyReadingWifiLock and
                // zjtReading can keep receiving on it with the timeout set here still in force.
                act.recstr = BoniApplication.bytesToHexString(recbyte);
                Logg.e("recstr! :", act.recstr);
            } else {
                SocketClient.socket.close();
            }
        } catch (IOException e) {
            // On a timeout or error, recstr is cleared and the socket closed; callers detect the
            // missing reply by the null.
            act.recstr = null;
            SocketClient.socket.close();
            e.printStackTrace();
        }
    }

    /*
     * 学习不到设备时，继续等待设备回码
     */
    private void studyReading(final DevInfo studyDev, final int type, final String deviceType) {
        // 分析返回结果，阻塞至返回
        byte[] buff = new byte[150]; //触发返回的回码
        // Reads one more datagram on the socket sendPhoneReq left open. A 150-byte buffer is used,
        // so DatagramSocket.receive cuts longer datagrams to 150 bytes.
        final DatagramPacket packetByte = new DatagramPacket(buff, buff.length);

        try {
            // The timeout set in sendPhoneReq still applies; a timeout or closed socket throws and
            // is reported as message 0.
            SocketClient.socket.receive(packetByte);// 阻塞至收到回码
        } catch (IOException e) {
            e.printStackTrace();
            act.handler.sendEmptyMessage(0);
            return;
        }
        if (packetByte != null) {
            byte[] recbyte = packetByte.getData();
            int reclen1 = packetByte.getLength();
            // Overwrites act.recstr, so the caller's earlier reply is no longer available after
            // this returns.
            act.recstr = BoniApplication.bytesToHexString(recbyte);

            Logg.e("recstr! :", act.recstr);

            String packetTrue = act.recstr.substring(10, 12);
            // Follow-up replies carry command code 82. Any other code is skipped by recursing to
            // wait for the next datagram, which adds one stack frame for each skipped packet.
            if (packetTrue.equalsIgnoreCase("82")) {
                int len = Integer.parseInt(act.recstr.substring(32, 36), 16);
                int buchang = 0;
                buchang = len * 2;

                // Same length guard and CRC check as in the initial reply handling, applied to the
                // follow-up packet.
                if (act.recstr.length() < 36 + buchang + 4) {
                    act.handler.sendEmptyMessage(0);
                    return;
                }

                String crcValue = act.recstr.substring(36 + buchang, 36 + buchang + 4);
                String crcStr = act.recstr.substring(10, 36 + buchang);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(act.zk.getcrc(crcByte, crcByte.length));

                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    // 获取秘文部分
                    String mingStr = act.recstr.substring(36, 36 + buchang);
                    Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                    // 解密
                    byte[] d = act.zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, act.application.getDamKey());
                    // Decoded as ISO-8859-1 so the plaintext maps one char per byte, as in the
                    // initial reply handling.
                    String dataStr = "";
                    try {
                        dataStr = new String(d, "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Logg.e("RoomDevActivity", "回码:" + dataStr);
                    Logg.e("RoomDevActivity", "回码:---------" + BoniApplication.bytesToHexString(d));
                    // The hex form of the plaintext is used only to take the last byte as address.
                    String byteStr = BoniApplication.bytesToHexString(d);

                    // type selects which plaintext prefix counts as learned: READ for 1006, IRAA
                    // for 1007, IRUD for 1026. Text that does not match recurses to wait for
                    // another datagram.
                    if (type == 1006) { // 敏感器
                        if (dataStr.startsWith("READ")) {
                            String[] strArr = dataStr.split("-");
                            Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                            act.position = strArr[strArr.length - 1];
                            act.position = act.position.substring(4, 6);
                            act.address = byteStr.substring(byteStr.length() - 2, byteStr.length());
                            Logg.e("RoomDevActivity", "positon : " + act.position);
                            Logg.e("RoomDevActivity", "address :" + act.address);
                            act.deviceId = strArr[1];
                            // The fields are parsed as in sendZJTStudyReading's IRUA branch and
                            // handed to studyFinish with the caller's type.
                            act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                        } else {
                            studyReading(studyDev, type, deviceType);
                        }
                    } else if (type == 1007) { // 控制器
                        // For type 1007 the accepted prefix is IRAA; the fields are extracted the
                        // same way.
                        if (dataStr.startsWith("IRAA")) {
                            String[] strArr = dataStr.split("-");
                            Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                            act.position = strArr[strArr.length - 1];
                            act.position = act.position.substring(4, 6);
                            act.address = byteStr.substring(byteStr.length() - 2, byteStr.length());
                            Logg.e("RoomDevActivity", "positon : " + act.position);
                            Logg.e("RoomDevActivity", "address :" + act.address);
                            act.deviceId = strArr[1];
                            act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                        } else {
                            studyReading(studyDev, type, deviceType);
                        }

                    } else if (type == 1026) {
                        if (dataStr.startsWith("IRUD")) {
                            String[] strArr = dataStr.split("-");
                            Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
                        } else {
                            studyReading(studyDev, type, deviceType);
                        }
                    }
                } else {
                    act.handler.sendEmptyMessage(0);
                }
            } else {
                // 其他命令，继续等待回码
                studyReading(studyDev, type, deviceType);
            }
        } else {
            act.handler.sendEmptyMessage(0);
        }
    }

    /*
     * wifi锁：学习不到设备时，继续等待设备回码
     */
    private void studyReadingWifiLock(final DevInfo studyDev, final int type, final String deviceType) {
        // 分析返回结果，阻塞至返回
        byte[] buff = new byte[150]; //触发返回的回码
        // Reads the next datagram on the socket sendPhoneReq left open, which still has that
        // call's 20-second timeout. A timeout or closed socket is reported as message 0.
        final DatagramPacket packetByte = new DatagramPacket(buff, buff.length);

        try {
            SocketClient.socket.receive(packetByte);// 阻塞至收到回码
        } catch (IOException e) {
            e.printStackTrace();
            act.handler.sendEmptyMessage(0);
            return;
        }
        if (packetByte != null) {
            byte[] recbyte = packetByte.getData();
            int reclen1 = packetByte.getLength();
            act.recstr = BoniApplication.bytesToHexString(recbyte);

            Logg.e("recstr! :", act.recstr);

            // Replies of fewer than 36 hex characters cannot hold a length field, so they are
            // skipped by recursing to wait for another datagram.
            if (act.recstr.length() < 36) {
                studyReadingWifiLock(studyDev, type, deviceType);
            } else {
                String packetTrue = act.recstr.substring(10, 12);
                // Only code 81 is decrypted; any other code is skipped by recursing, as in
                // studyReading.
                if (packetTrue.equalsIgnoreCase("81")) {
                    try {
                        int len = Integer.parseInt(act.recstr.substring(32, 36), 16);
                        int buchang = 0;
                        buchang = len * 2;

                        String crcValue = act.recstr.substring(36 + buchang, 36 + buchang + 4);
                        String crcStr = act.recstr.substring(10, 36 + buchang);
                        byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                        String crcStrCheck = BoniApplication.bytesToHexString(act.zk.getcrc(crcByte, crcByte.length));

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            // 获取秘文部分
                            String mingStr = act.recstr.substring(36, 36 + buchang);
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            // 解密
                            byte[] d = act.zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, act.application.getDamKey());
                            Logg.e("RoomDevActivity", "回码:---------" + BoniApplication.bytesToHexString(d));
                            String byteStr = BoniApplication.bytesToHexString(d);
                            // Same seven-byte test as sendWifiLockStudyReading: leading 02,
                            // trailing ff, and deviceId taken from bytes 1-3.
                            if (byteStr.length() == 14 && byteStr.startsWith("02") && byteStr.endsWith("ff")) {
                                act.deviceId = byteStr.substring(2, 8);
                                Logg.e("RoomDevActivity", "act.deviceId = " + act.deviceId);
                                act.studyFinish(studyDev, act.deviceId, act.position, act.address, null, type);
                            } else {
                                act.handler.sendEmptyMessage(0);
                            }
                            // Logged after either outcome of the check above.
                            Logg.e("RoomDevActivity", " byteStr = " + byteStr);
                        } else {
                            act.handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        // Catches out-of-range substrings and a bad length field, turning them
                        // into message 0.
                        act.handler.sendEmptyMessage(0);
                    }
                } else {
                    // 其他命令，继续等待回码
                    studyReadingWifiLock(studyDev, type, deviceType);
                }
            }
        } else {
            // A new receive is started whenever this branch is reached.
            studyReadingWifiLock(studyDev, type, deviceType);
        }
    }

    /*
     * 学习获取
     */
    /*
     * 门磁、红外入侵学习获取：与学习获取相同，回码由 StudyCallBack 按设备类型解析
     */
    public void sendDoorStudyReading(final DevInfo studyDev, final int type, final String backType) {
        sendStudyReading(studyDev, type, backType);
    }

    /**
     * Sends the same header and READ-1234 payload as sendNewwindStudyReading. Replies go through
     * sendStudyPhoneReq's backType filter to studyCallback.
     */
    public void sendStudyReading(final DevInfo studyDev, final int type, final String backType) {
        // 帧头为同步帧头
        byte[] frontcmd = {4, 3, -64, -88, 1, -21, 39, 102, 0, 8, 1};

        // 如果是网络版
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32"); // 设备类型
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {// 序列号
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }


        String readStr = "READ-1234";
        byte[] data = readStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);

        // A worker thread is needed because sendStudyPhoneReq loops on receive until the socket
        // closes or a timeout occurs.
        new Thread() {
            public void run() {
                if (Constants.getInstance().connectType == 4098) {
                    sendStudyPhoneReq(send_imsi, act.application.netHost, act.application.netRemoteport, act.application.hostport, studyDev, type, backType);
                } else {
                    sendStudyPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport, studyDev, type, backType);
                }
            }
        }.start();
    }


    /**
     * Writes the low 16 bits of number big-endian into two bytes and drops the higher bits.
     * Example: 300 = 0x012C gives {0x01, 0x2C}; 65537 gives {0x00, 0x01}; -1 gives {0xFF, 0xFF}.
     */
    public static byte[] longToByte2(long number) {
        long temp = number;
        byte[] b = new byte[2];
        for (int i = b.length - 1; i > -1; i--) {
            // byteValue keeps the low eight bits, and the shift then moves the next byte into
            // place for the earlier index.
            b[i] = new Long(temp & 0xff).byteValue();
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    /*
     * 红外设备
     * 发送命令到服务端并接收回码
     * func:为空时是获取红外码线发射口，不为空时是执行
     */
    public void sendInfraredStudyReading(final DevInfo dev, final int keyCode, final FuncInfo func) {

        // 帧头为同步帧头
        byte[] frontcmd = {3, 28, 0, 23, 112, 0, -106, 0, 0, 8, 0};

        // 如果是网络版
        if (Constants.getInstance().connectType == 4098) {
            // Same network-mode patch as the learning headers.
            byte[] lastByte = BoniApplication.hexStringToBytes("32"); // 设备类型
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {// 序列号
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }

        // The five payload bytes are fixed; func changes only the header.
        byte[] data = {0x07, 0x01, 0x00, 0x00, 0x00};
        // With a func, its decimal funcStorageVal is packed into header bytes 3-4 through
        // longToByte2; without one the header keeps its default bytes. A non-numeric value makes
        // parseLong throw on the caller's thread before any request is sent.
        if (func != null) {
            byte[] tempData = longToByte2(Long.parseLong(func.funcStorageVal));
            System.arraycopy(tempData, 0, frontcmd, 3, tempData.length);
        }
        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);
        // One request and one reply, handled on a worker thread as in the learning methods.
        new Thread() {
            @Override
            public void run() {

                if (Constants.getInstance().connectType == 4098) {
                    sendPhoneReq(send_imsi, act.application.netHost, act.application.netRemoteport, act.application.hostport);
                } else {
                    sendPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport);
                }

                Logg.e("RoomDevActivity", act.recstr + "----------");
                if (act.recstr != null) {
                    // Code 8f is expected whether func is set or not; any other code, or no reply,
                    // posts message 0.
                    if (act.recstr.substring(10, 12).equalsIgnoreCase("8f")) { // 获取码线状态，或执行码线命令
                        if (func == null) {
                            // Without a func, byte 6 (hex 12-14) is read as the emit port, and
                            // bytes 8-9 (hex 16-20) as a storage value.
                            InfraredStorage isInfo = new InfraredStorage();
                            isInfo.emitPort = act.recstr.substring(12, 14);
                            isInfo.storageVal = act.recstr.substring(16, 20);
                            // The four hex digits are converted to a decimal string, for example
                            // 012c becomes 300; the result is only logged.
                            isInfo.storageVal = Integer.valueOf(isInfo.storageVal, 16).toString();
                            Logg.e("RoomDevActivity", "sendPort : " + isInfo.emitPort);
                            Logg.e("RoomDevActivity", "key1 : " + isInfo.storageVal);
                        }
                        // Both cases then post message 1005 with the caller's keyCode in arg1.
                        Message msg = Message.obtain();
                        msg.what = 1005;
                        msg.arg1 = keyCode;
                        act.handler.sendMessage(msg);
                    } else {
                        act.handler.sendEmptyMessage(0);
                    }
                } else {
                    act.handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /*
    功    能：码线设备添加功能个数
     */
    public void sendZJTSyncCmd(final FuncInfo funcInfo, String deviceId, String address, final boolean isRes) {
        // 帧头为同步帧头
        byte[] frontcmd = {5, -1, -64, -88, 1, 5, 39, 102, 0, 8, 0};

        // The payload is the address decoded from hex followed by deviceId's bytes in the platform
        // default charset. Example: address 0A and deviceId AB give three bytes, 0x0A 0x41 0x42.
        byte[] addressData = BoniApplication.hexStringToBytes(address);
        byte[] devideData = deviceId.getBytes();
        byte[] data = new byte[addressData.length + devideData.length];
        System.arraycopy(addressData, 0, data, 0, addressData.length);
        System.arraycopy(devideData, 0, data, addressData.length, devideData.length);

        Logg.e("RoomDevActivity", "data :" + new String(data));
        byte[] enming = act.zk.encrypt(data, data.length, act.application.getDamKey());
        byte[] minglen = act.zk.shortToBytesG((short) enming.length);

        // Framed with the same length-prefixed ciphertext layout as the other requests.
        byte[] dataReady = act.zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = act.zk.getSendBytes(dataReady, dataReady.length);

        new Thread() {
            @Override
            public void run() {

                // Sent to host/remoteport whatever connectType is, and the header is used as
                // declared, without the network-mode patch.
                sendPhoneReq(send_imsi, act.application.host, act.application.remoteport, act.application.hostport);

                Logg.e("RoomDevActivity", act.recstr + "----------");
                if (act.recstr != null) {
                    // An 8f acknowledgement hands over to zjtReading for the final result. A
                    // non-null reply with any other code posts no message.
                    if (act.recstr.substring(10, 12).equalsIgnoreCase("8f")) { // 获取码线状态，或执行码线命令
                        zjtReading(funcInfo, isRes);
                    }
                } else {
                    act.handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /*
    功    能：码线设备添加功能,读取回码
     */
    private void zjtReading(final FuncInfo funcInfo, final boolean isRes) {
        // 分析返回结果，阻塞至返回
        byte[] buff = new byte[150]; //触发返回的回码
        // Waits on the same socket for the sync result: 8c means success, 8d failure, and 8f is
        // another intermediate reply that recurses to wait again.
        final DatagramPacket packetByte = new DatagramPacket(buff, buff.length);

        try {
            // A receive failure is only printed. Parsing then runs on the zero-filled buffer, so
            // none of the codes below match and no message is posted.
            SocketClient.socket.receive(packetByte);// 阻塞至收到回码
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (packetByte != null) {
            byte[] recbyte = packetByte.getData();
            int reclen1 = packetByte.getLength();
            act.recstr = BoniApplication.bytesToHexString(recbyte);

            Logg.e("recstr! :", act.recstr);

            // Only the command byte is read; this reply is not decrypted or CRC-checked.
            String packetTrue = act.recstr.substring(10, 12);
            // 同步命令成功
            if (packetTrue.equalsIgnoreCase("8c")) {
                Logg.e("RoomDevActivity", "同步命令成功");
                // When isRes is true the database insert is skipped; otherwise funcInfo is stored
                // through DBManager. In both cases message 1005 with funcCode in arg1 follows.
                if (!isRes) {
                    DBManager.getInstance().addDevFunc(funcInfo);
                }
                Message msg = Message.obtain();
                msg.what = 1005;
                msg.arg1 = funcInfo.funcCode;
                act.handler.sendMessage(msg);
            } else
                // 同步命令失败
                if (packetTrue.equalsIgnoreCase("8d")) {
                    Logg.e("RoomDevActivity", "同步命令失败");
                    act.handler.sendEmptyMessage(0);
                } else if (packetTrue.equalsIgnoreCase("8f")) {
                    zjtReading(funcInfo, isRes);
                }
        }
    }

    /*
     * 长连接，主要监听灯光状态变化
     */
    public void keepAliveSocket(int localport) {
        // Runs for the life of the listener thread. The new socket is stored in the volatile field
        // before bind, so keepAliveSocket_close can already close it from another thread while
        // binding is in progress.
        try {
            aliveSocket = new DatagramSocket(null);
            aliveSocket.setReuseAddress(true);// 复用
            aliveSocket.bind(new InetSocketAddress(localport));
            if (isDestroyAliveSocket) {
                aliveSocket.close(); // 绑定期间已被暂停，立即让出端口
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A single 300-byte packet is reused for every receive in the loop.
        byte[] buff = new byte[300]; // 状态信息
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);

        try {
            // A timeout of 0 makes receive wait indefinitely, so the loop ends only when the
            // socket is closed.
            aliveSocket.setSoTimeout(0);//长连接，所以不能超时
            Logg.e("AliveRecstr", "建立长连接");

            while (true) {
                try {
                    // 长连接阻塞；暂停时（keepAliveSocket_close 先于本线程换上新 socket）也让出端口
                    if (isDestroyAliveSocket && aliveSocket != null) {
                        aliveSocket.close();
                    }
                    // The loop ends here after a close from keepAliveSocket_close, a close by the
                    // pause check just above, or a close in the catch below.
                    if (aliveSocket == null || aliveSocket.isClosed()) {
                        Logg.e("AliveRecstr", "长连接断开");
                        break;
                    }
                    Logg.e("AliveRecstr", "等待灯光状态");
                    // Blocks until a status datagram arrives or another thread closes the socket.
                    aliveSocket.receive(packetByte);// 阻塞至收到回码
                    if (packetByte != null) {
                        byte[] recbyte = packetByte.getData();
                        int reclen1 = packetByte.getLength();
                        // The whole buffer is hex-encoded into aliveRecstr and given to callback
                        // on this thread. The callback therefore runs off the main thread, and the
                        // listener stays blocked until it returns.
                        act.aliveRecstr = BoniApplication.bytesToHexString(recbyte);
                        // 将结果回调到应用层
                        callback.onLightStatusChanged(act.aliveRecstr);
                        Logg.e("AliveRecstr", act.aliveRecstr);
                    } else {
                        Logg.e("AliveRecstr", "等待灯光状态为空");
                    }
                } catch (Exception e) {
                    // Any failure, including a callback that was never set, closes the socket, so
                    // the next iteration breaks out of the loop.
                    if (aliveSocket != null)
                        aliveSocket.close();
                }
            }

            // After the loop a restart happens only if no pause was requested. restartAliveThread
            // starts a new thread, and this one then returns.
            if (!isDestroyAliveSocket)
                restartAliveThread(localport);
        } catch (Exception e) {
            // Reached when setSoTimeout throws, for example because binding failed. The same rule
            // applies: restart unless a pause was requested.
            if (aliveSocket != null)
                aliveSocket.close();
            e.printStackTrace();
            Logg.e("AliveRecstr", "关闭长连接");
            if (!isDestroyAliveSocket)
                restartAliveThread(localport);
        }
    }

    /**
     * Each restart replaces aliveThread with a new listener on the same port; the thread that
     * calls this finishes right after.
     */
    private void restartAliveThread(final int localport) {
        aliveThread = new Thread() {
            public void run() {
                keepAliveSocket(localport);
            }
        };
        aliveThread.start();
    }

    /*
     * 灯光状态变化监听
     */
    public void lightStatusListener() {
        // Starts the listener on act.application.hostport. isDestroyAliveSocket is left as it is;
        // keepAliveSocket_restart is the method that clears it.
        aliveThread = new Thread() {
            public void run() {
                keepAliveSocket(act.application.hostport);
            }
        };
        aliveThread.start();
    }

    /*
     * 暂停长连接，让出本地端口
     */
    public void keepAliveSocket_close() {
        // The flag is set before the close, so when the listener's receive throws it already sees
        // the pause and does not restart.
        isDestroyAliveSocket = true;
        if (aliveSocket != null) {
            aliveSocket.close();
        }
        // The thread is read into a local once so that the check and the join act on the same
        // object. The join is skipped when this is called from the listener itself, since joining
        // the current thread would only wait out the timeout. An interrupt during the wait is
        // restored on the current thread.
        Thread t = aliveThread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000); // 等长连接线程退出，端口才真正让出
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /*
     * 恢复长连接；旧线程未退出时由它自行重连
     */
    public void keepAliveSocket_restart(final int localport) {
        // Clearing the flag lets a listener that is still running restart itself when its loop
        // ends.
        isDestroyAliveSocket = false;
        // A new thread starts only when there is none or the last one has ended, so a live
        // listener is not duplicated.
        if (aliveThread == null || !aliveThread.isAlive()) {
            aliveThread = new Thread() {
                public void run() {
                    keepAliveSocket(localport);
                }
            };
            aliveThread.start();
        }
    }

    /*
     * 学习，发送学习指令
     */
    public void sendStudyPhoneReq(byte[] phone, String host, int sendport, int localport, DevInfo studyDev, int type, String backType) {
        // Replaces and binds the socket and sends just as sendPhoneReq does, but then keeps
        // receiving in a loop under a 20-second timeout instead of returning after one reply.
        if (SocketClient.socket != null) {
            SocketClient.socket.close();
        }
        SocketClient.socket = null;

        try {
            if (SocketClient.socket == null) {
                // Same unbound-then-reuse-then-bind order as sendPhoneReq, so the local port can
                // be bound while another socket uses it with SO_REUSEADDR.
                SocketClient.socket = new DatagramSocket(null);
                SocketClient.socket.setReuseAddress(true);
                SocketClient.socket.bind(new InetSocketAddress(localport));
            }
            InetAddress address = InetAddress.getByName(host);
            DatagramPacket packet = new DatagramPacket(phone, phone.length, address, sendport);
            SocketClient.socket.send(packet);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // 返回的信息
        byte[] buff = new byte[300]; // 触发返回的回码
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);

        try {
            // The 20-second timeout applies to each receive separately, so every datagram that
            // arrives restarts the wait.
            SocketClient.socket.setSoTimeout(20 * 1000);
            Logg.e(TAG, "建立学习连接");
            while (true) {
                try {
                    // 长连接阻塞
                    if (SocketClient.socket == null || SocketClient.socket.isClosed()) {
                        Logg.e(TAG, "学习连接断开");
                        act.handler.sendEmptyMessage(0);
                        break;
                    }
                    Logg.e(TAG, "等待学习...");
                    SocketClient.socket.receive(packetByte);// 阻塞至收到回码
                    if (packetByte != null) {
                        byte[] recbyte = packetByte.getData();
                        int reclen1 = packetByte.getLength();
                        act.recstr = BoniApplication.bytesToHexString(recbyte);
                        // With backType null every datagram is accepted. Otherwise only datagrams
                        // whose command byte (hex 10-12) equals backType, ignoring case, reach
                        // studyCallback. Listening continues either way, so the callback may fire
                        // many times in one session.
                        if (backType == null || act.recstr.substring(10, 12).equalsIgnoreCase(backType)) {
                            studyCallback.onStudyFinish(act.recstr, studyDev, type);
                        }
                        Logg.e(TAG, act.recstr);
                    } else {
                        Logg.e(TAG, "学习返回为空");
                        act.handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // The error message and full stack trace are gathered into one log line before
                    // the socket is closed.
                    StringBuffer stackTrace = new StringBuffer(e.getLocalizedMessage() + " : [ ");
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    stackTrace.append(sw.toString());
                    stackTrace.append(" ]");
                    Logg.e(TAG, "[ handleException ]" + stackTrace.toString());
                    // Closing the socket here is what makes the next iteration leave the loop.
                    if (SocketClient.socket != null) {
                        SocketClient.socket.close();
                    }
                    Logg.e(TAG, "关闭学习连接");
                    e.printStackTrace();
                    act.handler.sendEmptyMessage(0);
                }
            }
        } catch (Exception e) {
            // Reached when setSoTimeout throws, for example with a null socket after binding
            // failed above. The socket is closed and message 0 is posted once.
            if (SocketClient.socket != null) {
                SocketClient.socket.close();
            }
            act.handler.sendEmptyMessage(0);
            Logg.e(TAG, "关闭学习连接");
            e.printStackTrace();
        }
    }
}
