/*
 * Sends a payload over UDP to one shared target address and waits for a reply whose header carries
 * an expected marker, and also holds the hex, integer, byte-framing and date helpers that callers
 * use to build and read those payloads. Every sendData overload ends in the byte[] version with
 * five arguments, which reads the static target_ip, target_port, tar_addr, udp_port and
 * default_timeOutSec. Those statics are set through the singleton's initIpAndPort and initTest, so
 * one configuration is shared by all callers. initIpAndPort must run first: while tar_addr or
 * target_ip is null, sendData sends nothing and returns null.
 */
package com.elneria.tfzniot.ui.activity.control;

import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.utils.ZK;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 主要负责透传功能
 * 其他看情况
 */
public class UdpServerTool {

    /**
     * The suffix number in the getNowStr*, parseDate* and dateToStr* names counts the digits in
     * the pattern they use. For example, FORMAT_SECOND has 4+2+2+2+2+2 = 14 digits (getNowStr14),
     * FORMAT_DAY has 8, FORMAT_HOUR 10, FORMAT_MINUTE 12 and FORMAT_MILLI 17.
     */
    private static final String FORMAT_HOUR = "yyyy-MM-dd HH";
    private static final String FORMAT_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_SECOND_COMPACT = "yyyyMMddHHmmss";

    private static final String FORMAT_MILLI = "yyyy-MM-dd HH:mm:ss:SSS";
    private static final String FORMAT_MILLI_COMPACT = "yyyyMMddHHmmssSSS";

    private static final String FORMAT_MONTH = "yyyy-MM";
    private static final String FORMAT_MONTH_COMPACT = "yyyyMM";

    private static final String FORMAT_DAY = "yyyy-MM-dd";

    private static final String FORMAT_TIME_MILLI = "HH:mm:ss:SSS";

    /**
     * These statics are written through instance methods on the singleton and read by sendData, so
     * a later initIpAndPort call changes the target for every caller. udp_port is the local port
     * used only when sendData has to create its own socket.
     */
    public static int udp_port = 10086;
    /** 目标服务器地址
     */
    public static String target_ip = null;
    /** 目标服务器端口
     */
    public static int target_port = 3344;
    /**目标服务器地址
     */
    public static InetSocketAddress tar_addr = null;
    /** 短地址(暂时没用)
     */
    public static String outerVal = "11";
    /**是否测试模式
     */
    public static boolean isTest = false;
    /**过期时间
     */
    public static int default_timeOutSec = 5;

    /**
     * test
     */
    public static void main(String[] args) {
        //主机
        String ip = "127.0.0.1";
        // Shows the required order: configure the target with initIpAndPort, then call sendData.
        // With data left null, sendData sends nothing and prints a null result.
        int port = 3344;
        UdpServerTool.getInstance().initIpAndPort(ip, port, "11");
        //监听socket
        DatagramSocket socket = null;
        //发送的数据
        String data = null;
        // Passing a null socket makes sendData create a socket bound to udp_port and close it
        // again before returning.
        String result = UdpServerTool.getInstance().sendData(socket, data, "fe01");
        System.out.println("返回结果：" + result);
    }

    /**
     * 确定 【服务器IP】【服务器通讯端口】
     * @param ip
     * @param port
     * @param v_outerVal 短地址(暂时没用)
     */
    public void initIpAndPort(String ip, int port, String v_outerVal ){
        // target_ip is what sendData actually resolves and sends to. tar_addr only has to be
        // non-null, and parseInetAddr yields null for anything but a dotted four-part numeric
        // address, so a host name here stops every send.
        target_ip = ip;
        target_port = port;
        //目标服务器地址
        tar_addr = parseInetAddr(ip, port);
        //短地址
        outerVal = v_outerVal;
    }
    /**
     * 确定 【服务器IP】【服务器通讯端口】
     * @param ip
     * @param port
     * @param v_outerVal 短地址(暂时没用)
     */
    public void initIpAndPort(String ip, int port, int localPort, String v_outerVal ){
        // Same as the three-argument version, and also sets udp_port. The port only matters for
        // sockets that sendData creates itself; a socket passed in keeps its own binding.
        target_ip = ip;
        target_port = port;
        //目标服务器地址
        tar_addr = parseInetAddr(ip, port);
        //本机端口
        udp_port = localPort;
        //短地址
        outerVal = v_outerVal;
    }

    /**
     * Raises default_timeOutSec from 5 to 600 seconds. This affects every later sendData call that
     * does not pass timeOutSec, because those overloads read the field at call time.
     */
    public void initTest(){
        isTest = true;
        default_timeOutSec = 600;
    }

    /**
     * 发送数据
     * @param sendS 发送的数据
     * @param backType 服务器返回校验位(type值)
     * @return
     */
    public String sendData(DatagramSocket socket, String sendS, String backType)
    {
        // A checkIndex of -1 selects the default comparison: backType is matched right after the
        // 10-character reply prefix.
        return sendData(socket, sendS, -1, backType);
    }

    /**
     * 发送数据
     * @param sendS 发送的数据
     * @param checkIndex 校验索引位置
     * @param backType 服务器返回校验位(type值)
     * @return
     */
    public String sendData(DatagramSocket socket, String sendS, int checkIndex, String backType)
    {
        return sendData(socket, sendS, checkIndex, backType, default_timeOutSec);
    }

    /**
     * 发送数据
     * @param sendS 发送的数据
     * @param backType 服务器返回校验位(type值)
     * @param timeOutSec 过期时间(秒)
     * @return
     */
    public String sendData(DatagramSocket socket, String sendS, String backType, int timeOutSec)
    {
        return sendData(socket, sendS, -1, backType, timeOutSec);
    }

    /**
     * 发送数据
     * @param sendS 发送的数据
     * @param checkIndex 校验索引位置
     * @param backType 服务器返回校验位(type值)
     * @param timeOutSec 过期时间(秒)
     * @return
     */
    public String sendData(DatagramSocket socket, String sendS, int checkIndex, String backType, int timeOutSec)
    {
        byte[] sendB = null;
        String backS = null;
        // A null hex string is passed down as a null array, which makes the byte version skip
        // sending and return null.
        if (sendS != null ){
            sendB = hexStringToBytes(sendS);
            backS = sendData(socket, sendB, checkIndex, backType, timeOutSec);
        }else{
            sendB = null;
            backS = sendData(socket, sendB, checkIndex, backType, timeOutSec);
        }

        return backS;
    }

    /**
     * 发送数据
     * @param sendB 发送的数据
     * @param backType 服务器返回校验位(type值)
     * @return
     */
    public String sendData(DatagramSocket socket, byte[] sendB, String backType)
    {
        return sendData(socket, sendB, -1, backType);
    }

    /**
     * 发送数据
     * @param sendB 发送的数据
     * @param checkIndex 校验位置
     * @param backType 服务器返回校验位(type值)
     * @return
     */
    public String sendData(DatagramSocket socket, byte[] sendB, int checkIndex, String backType)
    {
        return sendData(socket, sendB, checkIndex, backType, default_timeOutSec);
    }

    /**
     * 发送数据
     * @param sendB 发送的数据
     * @param backType 服务器返回校验位(type值)
     * @return
     */
    public String sendData(DatagramSocket socket, byte[] sendB, String backType, int timeOutSec)
    {
        return sendData(socket, sendB, -1, backType, timeOutSec);
    }

    /**
     * 发送数据
     * @param sendB 发送的数据
     * @param checkIndex 校验位置
     * @param backType 服务器返回校验位(type值)
     * @param timeOutSec 过期时间(秒)
     * @return
     */
    public String sendData(DatagramSocket socket, byte[] sendB, int checkIndex, String backType, int timeOutSec)
    {
        // Returns the reply as lowercase hex only when a received datagram passes the prefix,
        // length and marker checks; a timeout, an exception or an unmatched reply returns null.
        // Datagrams that don't match are skipped, and the method keeps waiting for another one.
        boolean isSendSuccess = false;
        String r_receiveS = null;
        // Tracks whether the socket was created here. The finally block closes only a socket
        // created here, so a socket supplied by the caller stays open for reuse or for
        // closeUdpServer.
        DatagramSocket nowSocket = socket;
        try {
            // keepAliveSocket_close is called before any socket work. keepAliveSocket_run sits in
            // finally, so it is called even when resolving, sending or receiving throws.
            if (ControlService.instance != null){
                ControlService.instance.keepAliveSocket_close();
            }
            System.out.println("检查udp服务" + target_ip);
            if (tar_addr != null && target_ip != null && sendB != null){
                // The receive buffer holds 2000 bytes; DatagramSocket.receive discards whatever
                // part of a longer datagram does not fit.
                byte[] mMessage = new byte[2000];
                DatagramPacket dp = new DatagramPacket(mMessage, 0, mMessage.length);
                // The socket is created unbound so that setReuseAddress can be applied before
                // bind, since the option has no effect once the socket is bound.
                if (nowSocket == null || nowSocket.isClosed()){
                    nowSocket = new DatagramSocket(null);
                    nowSocket.setReuseAddress(true);
                    nowSocket.bind(new InetSocketAddress(udp_port));
                    System.out.println("socket" + udp_port + "重启");
                }
                System.out.println("udp服务" + udp_port + "开始");
                //发送报文
                InetAddress tarAddr = InetAddress.getByName(target_ip);
                DatagramPacket dp2 = new DatagramPacket(sendB , sendB.length , tarAddr  , target_port);
                nowSocket.send(dp2);

                System.out.println("发送数据：" + bytesToHexString(sendB));
                try {
                    while (nowSocket != null && !nowSocket.isClosed()){
                        // The timeout is reset before each receive, so every wait gets the full
                        // timeOutSec. An unmatched datagram therefore starts a new wait, and the
                        // total time can exceed timeOutSec. When it expires,
                        // SocketTimeoutException lands in the inner catch and ends the loop. With
                        // the test timeout, 600 s becomes 600000 ms.
                        nowSocket.setSoTimeout(timeOutSec * 1000);
                        nowSocket.receive(dp);
                        // getLength gives this datagram's size, so only the bytes actually
                        // received are converted to hex.
                        String receiveS = bytesToHexString(subdataWithRange(dp.getData(), 0, dp.getLength()));
                        r_receiveS = receiveS;
                        System.out.println("收到数据：" + receiveS);
                        // A reply is considered only if its hex starts with the 10-character
                        // prefix (5 bytes, which is why later offsets add 10) and has at least 44
                        // hex characters, i.e. 22 bytes. bytesToHexString produces lowercase, so
                        // backType has to be written in lowercase to match.
                        if (receiveS != null && receiveS.startsWith("fefefefe89") && receiveS.length() >= 44 && checkIndex <= receiveS.length() ){
                            //开始比对校验位
                            String packetTrue = null;
                            if (checkIndex > -1){
                                // checkIndex counts hex characters, not bytes. For example,
                                // checkIndex 20 with backType "01" compares characters 20–21,
                                // which is byte 10 of the reply.
                                packetTrue = receiveS.substring(checkIndex, checkIndex + backType.length());
                                if (packetTrue.equals(backType)){
                                    //验证成功
                                    isSendSuccess = true;
                                    break;
                                }
                            } else {//checkIndex 默认-1
                                if (backType.startsWith("**")){
                                    //判断校验位只使用后面一部分，前高余位置用*保留
                                    int k = backType.length() - backType.replace("*", "").length();
                                    packetTrue = receiveS.substring(k + 10, backType.length() + 10);
                                    if (backType.endsWith(packetTrue)){
                                        //验证成功
                                        isSendSuccess = true;
                                        break;
                                    }
                                }else{
                                    // Without a mask, backType is compared from character 10
                                    // onward. For example, "fe01" is checked against characters
                                    // 10–13, which are reply bytes 5–6.
                                    packetTrue = receiveS.substring(10, backType.length() + 10);
                                    if (backType.equals(packetTrue)){
                                        //验证成功
                                        isSendSuccess = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!isSendSuccess){
                        System.out.println("socket已关闭");
                    }
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The socket is closed only if it was created in this call; the caller's socket is
            // left open.
            if (nowSocket != null && nowSocket != socket){
                nowSocket.close();
            }
            if (ControlService.instance != null){
                ControlService.instance.keepAliveSocket_run();
                System.out.println("SocketClient" + "\t" + "keepAliveSocket_run");
            }
        }

        //返回结果
        if (isSendSuccess == false){
            // The last datagram received is dropped unless it matched, so callers see null rather
            // than an unverified reply.
            r_receiveS = null;
        }
        return r_receiveS;
    }

    /**
     * 16进制转成int
     * @param hex 16进制字符串(不带0x)
     * @return
     */
    public static int hexStringToInt(String hex){
        int parseInt = 0;
        try {
            // Expects plain hex without a "0x" prefix, e.g. "1A" gives 26. On a parse failure the
            // stack trace is printed and 0 is returned, so a 0 result is the same as for "00".
            parseInt = Integer.parseInt(hex, 16);
        }catch (Exception e){
            e.printStackTrace();
        }
        return parseInt;
    }


    /**
     * byte转成16进制字符串
     * @param src
     * @return
     */
    public static String byteToHexString(Byte src){
        // A boxed Byte lets null in and null out. Any other value is converted as a one-element
        // array, e.g. (byte)-1 gives "ff".
        String sData = null;
        if (src == null){
            sData = null;
        }else{
            byte[] srcN = {src};
            sData = bytesToHexString(srcN);
        }
        return sData;
    }

    /**
     * 字符串转int，转失败得0
     */
    public static int strToInt(String textS) {
        return strToInt(textS, 0);
    }

    /**字符串转int，转失败得默认值
     * @param textS
     * @param defaultInt 转失败得默认值
     * @return
     */
    public static int strToInt(String textS, int defaultInt) {
        // The default is returned on any parse failure, null included. For example,
        // strToInt("12a", 7) gives 7.
        int parsed = defaultInt;
        try {
            parsed = Integer.parseInt(textS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsed;
    }

    /**
     * The constructor is private, so instances are only obtained through getInstance.
     */
    private UdpServerTool() {
        //do nothing...
    }

    public static final UdpServerTool getInstance() {
        return UdpServerTool_singleton.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization ensures only one is created.
     */
    private static class UdpServerTool_singleton {
        private static final UdpServerTool INSTANCE = new UdpServerTool();
    }


    /**
     * 关闭监听
     */
    public boolean closeUdpServer(DatagramSocket socket)
    {
        // Returns true only when a socket was given and close did not throw. Closing an already
        // closed DatagramSocket does nothing and still returns true.
        System.out.println("关闭udp服务");
        boolean isClose = false;
        if (socket != null){
            try {
                socket.close();
                isClose = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return isClose;
    }

    /**
     * 截取byte数组   不改变原数组
     * @param src 原数组
     * @param begin 偏差值（索引）
     * @param count 长度
     * @return 截取后的数组
     */
    public static byte[] subdataWithRange(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        // There is no bounds check here. System.arraycopy throws IndexOutOfBoundsException if
        // begin+count exceeds src.length.
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * byte[] 转hexString
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        String sData= null;
        // A null or empty array gives null, not an empty string.
        if (src != null && src.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < src.length; i++) {
                // Masking with 0xFF maps negative bytes to 0–255, and the zero pad keeps each byte
                // at exactly two lowercase characters. For example, {0x0A, (byte)0xF3} gives
                // "0af3".
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            sData = stringBuilder.toString();
        }
        return sData;
    }

    /**
     * hexString转bytes
     * @param src
     * @return
     */
    public static byte[] hexStringToBytes(String src)
    {
        byte[] d = null;
        if(src != null && !src.equals(""))
        {
            // The text is uppercased because charToByte looks digits up in an uppercase table.
            // Each pair becomes high nibble << 4 | low nibble, e.g. "a1" → 10<<4 | 1 = 0xA1.
            String sUp = src.toUpperCase();
            int length = sUp.length() / 2;
            char[] hexChars = sUp.toCharArray();
            d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
        }
        return d;
    }

    public static byte charToByte(char c) {
        // A character's position in the table is its nibble value, e.g. 'C' sits at index 12.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 解析服务器IP地址
     * @param addrIp ip地址(0.0.0.0)
     * @param port 端口
     * @return 地址
     */
    public static InetSocketAddress parseInetAddr(String addrIp, int port){
        InetSocketAddress tar_Address = null;
        if (addrIp != null){
            try {
                // Only a string with exactly four dot-separated parts is converted. Each part is
                // parsed as a decimal number and masked to one byte, and getByAddress builds the
                // address from those bytes without any name lookup.
                String[] ipStr = addrIp.split("\\.");
                if (ipStr != null && ipStr.length == 4){
                    byte[] ipBuf = new byte[4];
                    for (int i = 0; i < 4; i++)
                    {
                        ipBuf[i] = (byte)(Integer.parseInt(ipStr[i])&0xff);
                    }
                    InetAddress addr = InetAddress.getByAddress(ipBuf);
                    tar_Address = new InetSocketAddress(addr, port);
                }
            }catch (UnknownHostException ex){
                ex.printStackTrace();
            }
        }

        return tar_Address;
    }

    /**
     * Object 转 Integer 带空判断
     * @param obj
     * @return 失败为null
     */
    public static final Integer getObjInt(Object obj){
        // null, "" and "null" give null. Integer, Long and Double are narrowed with intValue,
        // which truncates toward zero. Any other object is parsed through Double from its
        // toString, e.g. "12.9" gives 12, and a parse failure is swallowed and returns null.
        Integer integer = null;
        if (obj != null && !obj.equals("") && !obj.equals("null")){
            try {
                if (obj instanceof Integer){
                    return (Integer)obj;
                }else if(obj instanceof Long){
                    return ((Long)(obj)).intValue();
                }else if(obj instanceof Double){
                    return ((Double)obj).intValue();
                }else{
                    Double duble = new Double(obj.toString());
                    integer = duble.intValue();
                }
            }catch (Exception e){
            }
        }
        return integer;
    }

    /**byte 转 int
     * @param hex 与服务器定义对应好 只针对于16进制的一个字节 FF以内
     * @return
     */
    public static int bytesOnlyToInt(String hex) {
        // Only the first byte of the decoded hex counts, e.g. "ff01" gives 255.
        byte[] b = UdpServerTool.hexStringToBytes(hex);
        return bytesOnlyToInt(b);
    }

    /**byte 转 int
     * @param ary 与服务器定义对应好 只取首位一个字节 FF以内
     * @byte[]
     */
    public static int bytesOnlyToInt(byte[] ary) {
        int value;
        int firstIndex = 0;
        // Masking gives an unsigned value from 0 to 255. The array must hold at least one element.
        int first = ary[firstIndex] & 0xFF;
        value = first;
        return value;
    }

    /**
     * 整数转为16进制字符串(仅限一个字节
     * @param k 整数
     * @return
     */
    public static String intToHex(int k){
        return bytesToHexString(intToByte(k));
    }

    /**
     * 整数转为字节数组(仅限一个字节
     * @param k 整数
     * @return
     */
    public static byte[] intToByte(int k){
        byte[] ret={0x00};
        // Only the low 8 bits are kept. For example, 300 = 0x12C becomes 0x2C, so intToHex(300)
        // gives "2c".
        ret[0]=(byte)(k&0xff);
        return ret;
    }


    public static byte[] shortToBytesG(short num) {
        byte[] b = new byte[2];
        //如果是低字节在前用下面的代码
        for(int i = 0; i < b.length; i++)
        {
            // The loop fills the array low byte first. The swap below then makes it big-endian,
            // e.g. 0x0102 first gives {0x02,0x01} and ends as {0x01,0x02}.
            b[i] = (byte)(num >>> 8 * i);
        }
        //注意这里是低字节在前,所以b[0]就是低字节部分

        byte[] btmp = {b[1]};
        b[1] = b[0];
        b[0] = btmp[0];

        return b;
    }

    //合并三个byte_1,
    public static byte[] byteMerger3(byte[] byte_1, byte[] byte_2, byte[] byte_3){
        // The arrays are concatenated in argument order into a new array of the combined length;
        // the inputs are not changed.
        byte[] byte_4 = new byte[byte_1.length +byte_2.length +byte_3.length];
        System.arraycopy(byte_1, 0, byte_4, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_4, byte_1.length, byte_2.length);
        System.arraycopy(byte_3, 0, byte_4, byte_1.length + byte_2.length, byte_3.length);
        return byte_4;
    }

    public static byte[] packetToSendWithSendData(ZK zk, String soming, String frontcmd, byte[] nsKeyB, boolean keying){
        // Decodes both hex strings and delegates, so an empty string becomes a null array and the
        // result is null.
        byte[] dataxx = packetToSendWithSendData(zk,
                UdpServerTool.hexStringToBytes(soming),
                UdpServerTool.hexStringToBytes(frontcmd), nsKeyB, keying);
        return dataxx;
    }
    public static byte[] packetToSendWithSendData(ZK zk, byte[] soming, byte[] frontcmdB, byte[] nsKeyB, boolean keying){
        byte[] datassss = null;
        // Returns null unless all four inputs are non-null. Otherwise the payload and key go
        // through zk.encrypt, and that output is framed behind frontcmdB by jiami_fun_zubao.
        if (zk != null && soming != null && frontcmdB != null && nsKeyB != null){
            byte[] enmingB = zk.encrypt(soming, soming.length, nsKeyB);

            datassss = jiami_fun_zubao(zk, frontcmdB, enmingB);
        }
        return datassss;
    }

    public static byte[] jiami_fun_zubao(ZK zk, byte[] front, byte[] enmingB){
        byte[] sendBytes = null;
        if (zk != null && front != null && enmingB != null) {
            // The frame is laid out as the front bytes, then the body length as two big-endian
            // bytes, then the body, and the whole frame is handed to zk.getSendBytes. For example,
            // a 20-byte body gets the length bytes 00 14. The short cast keeps the low 16 bits of
            // the length.
            byte[] enmingLen = shortToBytesG((short)enmingB.length);
            byte[] dataReady = byteMerger3(front, enmingLen, enmingB);
            sendBytes = zk.getSendBytes(dataReady, dataReady.length);
        }
        return sendBytes;
    }

    /**16进制字符串转int
     * @param hex 与服务器定义对应好 只针对于16进制的一个字节 FF以内
     * @return
     */
    public static int hexToInt(String hex) {
        int value = 0;
        // Accepts exactly two hex characters; any other length, or null, gives 0.
        if (hex != null && hex.length() == 2) {
            byte[] ary = UdpServerTool.hexStringToBytes(hex);
            int firstIndex = 0;
            int first = ary[firstIndex] & 0xFF;
            value = first;
        }
        return value;
    }

    /**16进制字符串转int
     * @param hex2 与服务器定义对应好 只针对于16进制的两个字节 FFFF以内
     * @return
     */
    public static int hex2ToInt(String hex2) {
        int value = 0;
        if (hex2 != null && hex2.length() == 4) {
            //2个字节
            byte[] ary = UdpServerTool.hexStringToBytes(hex2);
            int firstIndex = 0;
            int first = ary[firstIndex] & 0xFF;
            firstIndex = 1;
            int second = ary[firstIndex] & 0xFF;
            // Reads exactly four hex characters as a big-endian value, e.g. "01f4" gives 1*256 +
            // 244 = 500. Any other length gives 0.
            value = first * 0x100 + second;
        }
        return value;
    }

    /**
     * Returns the decimal value of the first hex digit as text, e.g. 'b' gives "11", 'F' gives
     * "15" and '7' gives "7". The rest of the string is ignored, and null or empty input gives
     * "10".
     */
    public static String getSeriNumByHex(String hex) {
        String r_deviceSeri = null;
        if (hex != null && hex.length() > 0) {
            char[] chars = hex.toCharArray();
            if (chars[0] >= 'a') {//>a
                r_deviceSeri = (chars[0] - 'a' + 10) + "";
            } else if (chars[0] >= 'A') {//>A
                r_deviceSeri = (chars[0] - 'A' + 10) + "";
            } else {
                r_deviceSeri = chars[0] + "";
            }
            System.out.println(r_deviceSeri);
        }else{
            //默认
            r_deviceSeri = "10";
        }
        return r_deviceSeri;
    }

    public static byte[] intToByte2(int k) {
        // Stores the low 16 bits big-endian, e.g. 9600 = 0x2580 becomes {0x25, 0x80}, so
        // intToHex2(9600) gives "2580".
        byte[] ret = {0x00, 0x00};
        ret[1]=(byte)(k&0xff);
        ret[0]=(byte)((k&0xff00) >> 8);
        return ret;
    }

    /**两个字节字符串
     * @return
     */
    public static String intToHex2(int k) {
        return bytesToHexString(intToByte2(k));
    }

    public static String createFrontCMDWithChannel(int channel, int rate, int vbit, int dbit, int sbit){
        // Builds 22 hex characters (11 bytes): "01", one byte of channel, the fixed "000005ff",
        // two bytes of rate, then one byte each for vbit, dbit and sbit. For example, (1, 9600, 0,
        // 8, 1) gives "0101000005ff2580000801".
        String frontcmdkey = "01"+ UdpServerTool.intToHex(channel) + "000005ff"
                + UdpServerTool.intToHex2(rate)
                + UdpServerTool.intToHex(vbit)
                + UdpServerTool.intToHex(dbit) + UdpServerTool.intToHex(sbit);

        return frontcmdkey;

    }

    /**byte 转 int（2个字节）
     * @param hex 与服务器定义对应好 只针对于16进制的2个字节 FFFF以内
     * @return
     */
    public static int bytesOnly2ToInt(String hex) {
        // Decodes the hex and reads its first two bytes as big-endian.
        byte[] b = UdpServerTool.hexStringToBytes(hex);
        return bytesOnly2ToInt(b);
    }

    /**byte 转 int（2个字节）
     * @param ary 与服务器定义对应好 只取首位两个字节 FFFF以内
     * @byte[]
     */
    public static int bytesOnly2ToInt(char[] ary) {
        int value;
        int firstIndex = 0;
        // Each char is masked to its low 8 bits before being combined, so chars above 0xFF lose
        // their high bits.
        int first = ary[firstIndex] & 0xFF;
        firstIndex = 1;
        int second = ary[firstIndex] & 0xFF;
        value = first * 256 + second;
        return value;
    }

    /**byte 转 int（2个字节）
     * @param ary 与服务器定义对应好 只取首位两个字节 FFFF以内
     * @byte[]
     */
    public static int bytesOnly2ToInt(byte[] ary) {
        int value;
        int firstIndex = 0;
        int first = ary[firstIndex] & 0xFF;
        firstIndex = 1;
        int second = ary[firstIndex] & 0xFF;
        // For example, {0x00, 0x14} gives 0*256 + 20 = 20. The array needs at least two elements.
        value = first * 256 + second;   //0x100
        return value;
    }

    public static byte[] checkRelayStatus_getMingDataB(ZK zk, String souDataS, byte[] dmKey){
        // A null hex string short-circuits to null without calling the byte version.
        return ((souDataS != null) ?
                checkRelayStatus_getMingDataB(zk, hexStringToBytes(souDataS), dmKey) : null);
    }

    /**服务器返回，回复透传的取明文结果
     * @param zk
     * @param souDataB 服务器返回的数据
     * @param dmKey 密钥
     * @return
     */
    public static byte[] checkRelayStatus_getMingDataB(ZK zk, byte[] souDataB, byte[] dmKey){
        byte[] mingB = null;
        // The reply must hold at least 18 bytes. Bytes 16–17 give the big-endian length of the
        // encrypted body, which starts at byte 18, and any bytes after it are ignored. For
        // example, a 30-byte reply with 00 0a at bytes 16–17 passes bytes 18–27 to zk.decrypt. If
        // the stated length exceeds the bytes that follow, the result is null.
        if (souDataB != null && dmKey != null && souDataB.length >= 18){
            byte[] detaLenB = subdataWithRange(souDataB, 16, 2);
            int dataLen = bytesOnly2ToInt(detaLenB);
            if (dataLen <= souDataB.length - 18) {
                byte[] dDataB = subdataWithRange(souDataB, 18, dataLen);
                mingB = zk.decrypt(dDataB, dDataB.length, dmKey);
            }
        }

        return mingB;
    }

    /**服务器返回，回复透传的取明文结果
     * @param zk
     * @param souDataS 服务器返回的数据
     * @param dmKey 密钥
     * @return
     */
    public static String checkRelayStatus_getMingDataS(ZK zk, String souDataS, byte[] dmKey){
        String mingS = null;
        if (souDataS != null){
            byte[] souDataB = hexStringToBytes(souDataS);
            mingS = checkRelayStatus_getMingDataS(zk, souDataB, dmKey);
        }
        return mingS;
    }

    /**服务器返回，回复透传的取明文结果
     * @param zk
     * @param souDataB 服务器返回的数据
     * @param dmKey 密钥
     * @return
     */
    public static String checkRelayStatus_getMingDataS(ZK zk, byte[] souDataB, byte[] dmKey){
        // The result is the hex form of the byte version's output, and its null propagates.
        byte[] mingB = checkRelayStatus_getMingDataB(zk, souDataB, dmKey);
        String mingS = null;
        if (mingB != null){
            mingS = bytesToHexString(mingB);
        }
        return mingS;
    }

    /**
     * Object 转 int 带空判断
     * @param obj
     * @return
     */
    public static int getObjInt(Object obj, int defaultInt){
        if (obj != null && !obj.equals("") && !obj.equals("null")){
            try {
                // Unlike the one-argument overload, every type is parsed through Double from its
                // toString, e.g. Long 5 becomes "5" and then 5, and "3.7" gives 3. Any failure
                // returns defaultInt.
                return new Double(obj.toString()).intValue();
            }catch (Exception e){

            }
        }
        return defaultInt;
    }

    /**
     * Object 转 String 带空判断
     * @param obj
     * @return
     */
    public static String getObjString(Object obj, String defaultS){
        // Both "" and the text "null" count as missing and give defaultS.
        if (obj != null && !"null".equals(obj) && !"".equals(obj)){
            return (String)obj;
        }
        return defaultS;
    }

    /**
     * Object 非空判断
     * @param obj
     * @return
     */
    public static boolean isNotNull(Object obj){
        // Only the exact String "null" or "" counts as empty, besides a real null.
        if (obj != null && !"null".equals(obj) && !"".equals(obj)){
            return true;
        }
        return false;
    }

    /**递补前置0
     * @param route_index
     * @return
     */
    public static String bu0_2(String route_index) {
        // Only a single character is padded, e.g. "7" gives "07". Empty or longer strings come
        // back unchanged.
        if (route_index != null) {
            if (route_index.length() != 2) {
                //递补前置0
                if (route_index.length() == 1) {
                    route_index = "0" + route_index;
                }
            }
        } else {
            route_index = null;
        }
        return route_index;
    }

    /**整数转n位长度字符串
     * @param k 整数
     * @return
     */
    public static String intToHexN(Integer k, int len){
        // A null k counts as 0. The lowercase hex is left-padded to len but never shortened, e.g.
        // (255, 4) gives "00ff" and (-1, 2) gives "ffffffff".
        int temp = UdpServerTool.getObjInt(k, 0);
        String hex = Integer.toHexString(temp);
        String hex_n = appendHead_0_byLen(hex, len);
        return hex_n;
    }

    /**不足长度在前面补0
     * @param text 字符串
     * @return
     */
    public static String appendHead_0_byLen(String text, int len){
        String temps = "";
        int sLen = 0;
        if (text != null) {
            sLen = text.length();
        }
        // Prepends len minus the text length zeros, e.g. ("a", 3) gives "00a". A null text gives
        // len zeros, and text already len or longer is returned unchanged.
        for (int i = 0; i < len - sLen; i++){
            temps = "0" + temps;
        }
        if (text != null) {
            temps += text;
        }
        return temps;
    }

    public static String getNowStr6(){
        // Each of these wrappers formats the current time with one of the class patterns; the
        // name's number is the digit count described at the pattern constants.
        return getNowStr(FORMAT_MONTH);
    }

    public static String getNowStr6_2(){
        return getNowStr(FORMAT_MONTH_COMPACT);
    }
    public static String getNowStr8(){
        return getNowStr(FORMAT_DAY);
    }
    public static String getNowStr10(){
        return getNowStr(FORMAT_HOUR);
    }
    public static String getNowStr12(){
        return getNowStr(FORMAT_MINUTE);
    }
    public static String getNowStr14(){
        return getNowStr(FORMAT_SECOND);
    }
    public static String getNowStr14_2(){
        return getNowStr(FORMAT_SECOND_COMPACT);
    }
    public static String getNowStr17(){
        return getNowStr(FORMAT_MILLI);
    }
    public static String getNowStr17_2(){
        return getNowStr(FORMAT_MILLI_COMPACT);
    }
    public static String getNowHMS17(){
        return getNowStr(FORMAT_TIME_MILLI);
    }

    public static Date parseDate8(Object obj){
        // Each wrapper returns null for null, "", "null" or text that does not parse with its
        // pattern.
        return parseDate(obj, FORMAT_DAY);
    }
    public static Date parseDate10(Object obj){
        return parseDate(obj, FORMAT_HOUR);
    }
    public static Date parseDate12(Object obj){
        return parseDate(obj, FORMAT_MINUTE);
    }
    public static Date parseDate14(Object obj){
        return parseDate(obj, FORMAT_SECOND);
    }
    public static Date parseDate17(Object obj){
        return parseDate(obj, FORMAT_MILLI);
    }

    public static String dateToStr8(Date date){
        return getDateStr(date, FORMAT_DAY);
    }
    public static String dateToStr10(Date date){
        return getDateStr(date, FORMAT_HOUR);
    }
    public static String dateToStr12(Date date){
        return getDateStr(date, FORMAT_MINUTE);
    }
    public static String dateToStr14(Date date){
        return getDateStr(date, FORMAT_SECOND);
    }
    public static String dateToStr17(Date date){
        return getDateStr(date, FORMAT_MILLI);
    }

    /**
     * 通过字符串长度判断样本时间格式
     * @param obj
     * @return
     */
    public static Date parseDate8_14(Object obj) {
        Date date = null;
        if (obj != null && !obj.equals("") && !obj.equals("null")){
            // The format is picked by length: 10 characters use the day pattern, 13 hour, 16
            // minute and 19 second. Any other length, such as a 23-character millisecond string,
            // gives null.
            if (obj.toString().length() == 10){
                //yyyy-MM-dd
                date = parseDate8(obj);
            }else if (obj.toString().length() == 13){
                //yyyy-MM-dd HH
                date = parseDate10(obj);
            }else if (obj.toString().length() == 16){
                //yyyy-MM-dd HH:mm
                date = parseDate12(obj);
            }else if (obj.toString().length() == 19){
                //yyyy-MM-dd HH:mm:ss
                date = parseDate14(obj);
            }
        }
        return date;
    }

    /**
     * 获得当前时间
     * @param dateFormat 格式
     * @return
     */
    public static String getNowStr(String dateFormat) {
        // The current time is taken from Calendar in the default time zone and formatted by
        // getDateStr.
        Calendar c = Calendar.getInstance();
        return getDateStr(c.getTime(), dateFormat);
    }

    /**
     * 获得指定时间的字符串
     * @param date 日期
     * @param dateFormat 格式
     * @return
     */
    public static String getDateStr(Date date, String dateFormat) {
        // A new SimpleDateFormat is built for each call, so no formatter instance is shared
        // between threads.
        SimpleDateFormat f = new SimpleDateFormat(dateFormat);
        return f.format(date);
    }

    /**
     * 将字符串转换为Date
     * @param obj 日期
     * @param dateFormat 格式
     * @return
     */
    public static Date parseDate(Object obj, String dateFormat) {
        Date dateTemp = null;
        if (obj != null && !obj.equals("") && !obj.equals("null")){
            Date date =null;
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            try {
                // DateFormat.parse(String) parses from the start and ignores trailing characters,
                // so a longer string can still match a shorter pattern.
                date = sdf.parse(obj.toString());
                dateTemp = date;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateTemp;
    }

    /**
     * 字符串变成date
     * @param obj 时间毫秒形式
     * @return
     */
    public static Date getDateStrLong(Object obj) {
        Date dateTemp = null;
        if (obj != null && !obj.equals("") && !obj.equals("null")){
            try {
                // The text is read as epoch milliseconds, e.g. "1000" is one second after the
                // epoch. Non-numeric text is caught and gives null.
                long l = new Long(obj.toString());
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(l);
                Date d= c.getTime();
                return d;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return dateTemp;
    }

    /**
     * 时间相差多少秒
     * @return 绝对值
     */
    public static long time1DelTime2(Date date1, Date date2) {
        // Milliseconds are divided before taking the absolute value, so the remainder is dropped,
        // e.g. a 1999 ms gap gives 1.
        long difs = (date1.getTime() - date2.getTime()) / 1000;
        return Math.abs(difs);
    }

    public static long nowDelTime2(Date date2) {
        Date date1 = Calendar.getInstance().getTime();
        // Same as time1DelTime2, with the current time as the first date.
        long difs = (date1.getTime() - date2.getTime()) / 1000;
        return Math.abs(difs);
    }

    public static long nowDelTime2(String date14) {
        Date date1 = Calendar.getInstance().getTime();
        // The argument must match "yyyy-MM-dd HH:mm:ss", the pattern parseDate14 uses.
        Date date2 = parseDate14(date14);
        long difs = (date1.getTime() - date2.getTime()) / 1000;
        return Math.abs(difs);
    }

    /**
     * 解析门磁电压
     * @param valMap
     * @return
     */
    public static String prseDoorContactV(Map<Integer, Integer> valMap) {
        String returnSb = null;
        if (valMap == null) {
            returnSb = null;
        } else {
            // Keys 7 down to 1 are weighted 2^0 up to 2^6, so key 7 is the lowest bit and key 1
            // the highest; key 0 is never read. A missing key counts as 0, and each value is used
            // as a multiplier rather than checked to be 0 or 1. For example, keys 1 and 7 set to 1
            // give 64 + 1 = 65, and 65 × 0.03 formats as "1.95V". DecimalFormat uses the default
            // locale's decimal separator.
            int startKey = 7;
            double dou = 0;
            int k = 0;
            //计算总数
            for (int i = startKey; i > 0; i--) {
                //将每一位数字转换成对应的2的次方
                double temp = UdpServerTool.getObjInt(valMap.get(i), 0) * Math.pow(2, k);
                //然后把这些数字相加和
                dou += temp;
                k++;
            }
            //电量
            dou *= 0.03;
            //保留两位小数后输出，并拼接上单位V
            returnSb = new DecimalFormat("#0.00").format(dou) + "V";
        }
        return returnSb;
    }


    /**
     * hex字符串转两个转ASK字符串
     * @param text
     * @return
     */
    public static String hexToBytesToStr(String text){
        String charS = null;
        // Decodes hex to bytes and builds a String with the platform default charset, e.g. "4142"
        // gives "AB". Null, "" and "null" give null.
        if (isNotNull(text)){
            byte[] byteN = hexStringToBytes(text);
            if (byteN != null){
                charS = new String(byteN);
            }
        }

        return charS;
    }

    /**
     * 字符串byte hex字符串
     * @param text
     * @return
     */
    public static String stringToByteToHex(String text){
        String hexS = null;
        // Encodes with the platform default charset and returns lowercase hex, e.g. "AB" gives
        // "4142". Null, "" and "null" give null.
        if (text != null && !text.equals("") && !"null".equals(text)){
            byte[] sendB = text.getBytes();
            hexS = UdpServerTool.bytesToHexString(sendB);
        }
        return hexS;
    }
}
