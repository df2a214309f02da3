/*
 * Builds hex-string command frames for an air-conditioning indoor unit and parses hex replies into
 * a StatusBean. Every order builder reads the static _inIndex and _outIndex: _outIndex leads the
 * frame and _inIndex picks a block of registers. A builder then adds a register address offset
 * from that block and a two-byte value, then appends a checksum from CRC16.crc16_turnOrder. Call
 * set_in_out and set_storage_val before building orders, or the defaults "01", "01" and 3 apply.
 * parseData tells a long query reply from a short control reply by length alone.
 */
package com.elneria.tfzniot.utils.devs;

import com.elneria.tfzniot.ui.activity.control.UdpServerTool;
import com.elneria.tfzniot.utils.CRC16;
import com.elneria.tfzniot.utils.ZKFun;

/** 格力空调
 *
 */
public class Air_greeDLJ {

    /**
     * Indoor-unit number as two-character text; it selects the register block in every order.
     */
    public static String _inIndex = "01";
    /**
     * Leads every outgoing frame, and parseData matches it against the start of control replies.
     */
    public static String _outIndex = "01";

    /**
     * Takes "in-out" text: "2-5" sets _inIndex from "2" and _outIndex from "5", each passed
     * through bu0_2. Null, or text without '-', leaves both unchanged, and parts after a second
     * '-' are ignored.
     */
    public static void set_in_out(String in_out){
        if (in_out != null){
            if (in_out.contains("-")){
                String[] strs = in_out.split("-");
                _inIndex = UdpServerTool.bu0_2(strs[0]);
                _outIndex = UdpServerTool.bu0_2(strs[1]);
            }
        }

    }
    /**
     * Channel that getCMD passes on.
     */
    public static int storage_val = 3;

    /**
     * Falls back to 3, as the inline default says, when the text gives no usable number.
     */
    public static void set_storage_val(String v_storage_val){
        storage_val = UdpServerTool.strToInt(v_storage_val, 3/*默认为3*/);
    }

    /**
     * Modbus read-holding-registers function code, used only by getReadOrder.
     */
    public static String _read  = "03";
    /**
     * Modbus write-multiple-registers function code; parseData also looks for it right after
     * _outIndex to accept a control reply.
     */
    public static String _run   = "10";

    public static String getCMD(){
        // The 9600, 0, 8, 1 arguments are fixed here and in Wind_LanShe.getCMD; only the channel
        // varies.
        String cmd = UdpServerTool.createFrontCMDWithChannel(storage_val, 9600, 0, 8, 1);
        System.out.println("cmd=" + cmd);
        return cmd;
    }

    /**
     * CRC-16 in the Modbus form: start at 0xFFFF, XOR in each byte, then shift right eight times,
     * XORing 0xA001 after any shift that drops a 1 bit. The result always fits in 16 bits, and an
     * empty array returns 0xFFFF.
     */
    public static int getCRC(byte[] on)
    {
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;

        for (int i = 0; i < on.length; i++)
        {
            // The mask stops negative bytes from sign-extending, so byte 0x80 feeds in as 128, not
            // -128.
            CRC ^= ((int)on[i] & 0x000000ff);
            for (int j = 0; j < 8; j++)
            {
                if ((CRC & 0x00000001) != 0)
                {
                    CRC >>= 1;
                    CRC ^= POLYNOMIAL;
                }
                else
                {
                    CRC >>= 1;
                }
            }
        }
        return CRC;
    }

    /**
     * 前面是CRC16的低8位，后面是高8位
     */
    public static String getCRC_hex(String byteS)
    {
        // Input is hex text, two characters per byte.
        byte[] bytes = ZKFun.hexStringToBytes(byteS);
        int CRC = getCRC(bytes);
        int k1 = CRC & 0x000000FF;
        // For CRC 0x1234, k1 is 0x34 and k2 is 0x12, so the low byte comes first in the returned
        // text.
        int k2 = (CRC & 0x0000FF00) >> 8;
        return UdpServerTool.intToHex(k1) + UdpServerTool.intToHex(k2);
    }

    /**
     * result is hex text with two characters per byte, so byte n is at characters 2n to 2n+2. At
     * least 33 bytes means a query reply. Shorter non-null text is a control reply, judged only by
     * its first two bytes. Null gives status false with isQuery still true.
     */
    public static StatusBean parseData(String result){
        System.out.println("result=" + result);
        StatusBean statusBean = new StatusBean();
        if (result != null){
            if (result.length() >= (33*2)){
                try{
                    // Two bytes each: 3-4 power, 5-6 mode, 7-8 set temperature, 9-10 fan speed and
                    // 31-32 room temperature.
                    String switchStr = result.substring(3*2, 5*2);
                    String modeStr = result.substring(5*2, 7*2);
                    String setTempStr = result.substring(7*2, 9*2);
                    String speedStr = result.substring(9*2, 11*2);
                    String curTempStr = result.substring(31*2, 33*2);//实际温度

                    int setTemp = ZKFun.bytesOnly2ToInt(setTempStr);
                    // Temperatures arrive in tenths, and integer division drops the fraction: if
                    // the bytes read as 251, setTemp becomes 25.
                    setTemp = setTemp/10;
                    int curTemp = ZKFun.bytesOnly2ToInt(curTempStr);
                    curTemp = curTemp/10;
                    // mode and speed stay "" when no listed code matches. The contains checks run
                    // in the order written, and the first match wins.
                    String mode = "";
                    String speed = "";
                    //开机
                    boolean isOn = false;
                    // "00aa" is the value getWriteTurnOnOrder writes; anything else, including the
                    // "0055" that turn-off writes, counts as off.
                    if (switchStr != null && switchStr.toLowerCase().equals("00aa")){
                        isOn = true;
                    }

                    //模式
                    //0001 制冷  0002 除湿  0003 送风  0004/0006/0007/0008 制热  0005 自动
                    if (modeStr.contains("0005")){
                        //自动
                        mode = "ModeAuto";
                    }else if (modeStr.contains("0002")){
                        //除湿
                        mode = "ModeWet";
                    }else if (modeStr.contains("0004") || modeStr.contains("0006") || modeStr.contains("0007") || modeStr.contains("0008")){
                        //制热
                        mode = "ModeHot";
                    }else if (modeStr.contains("0001")){
                        //制冷
                        mode = "ModeCold";
                    }else if (modeStr.contains("0003")){
                        //送风
                        mode = "ModeWind";
                    }

                    //风速
                    if (speedStr.contains("0006") || speedStr.contains("0007")){
                        //高
                        speed = "WindHigh";
                    }else if (speedStr.contains("0004") || speedStr.contains("0005")){
                        //中
                        speed = "WindMiddle";
                    }else if (speedStr.contains("0002") || speedStr.contains("0003")){
                        //低
                        speed = "WindLow";
                    }else if (speedStr.contains("0001"
                    )){
                        //自动
                        speed = "WindAuto";
                    }

                    // These fields are set only when every step above succeeds. An exception from
                    // a helper or a substring skips all of them and goes to the catch.
                    statusBean.temp = setTemp;
                    statusBean.envTemp = curTemp;
                    statusBean.isOpen = isOn;
                    statusBean.mode = mode;
                    statusBean.speed = speed;
                    statusBean.status = true;
                    System.out.println("设定温度：" + setTemp + ",实时温度：" + curTemp + ",开关机：" + isOn + ",模式：" + mode + ",风速：" + speed);
                }catch (Exception e){
                    //解析异常
                    System.out.println("失败2：" + result);
                    // The other fields keep their defaults, so a failed parse looks like an off
                    // unit with null mode.
                    statusBean.status = false;
                    e.printStackTrace();
                }
            }else{
                //控制结果
                statusBean.isQuery = false;
                // Only the unit number and function code 10 are compared; the echoed address, the
                // value and the CRC go unchecked.
                if (result.startsWith(_outIndex + _run)){
                    System.out.println("控制成功");
                    statusBean.status = true;
                }else{
                    System.out.println("控制失败");
                    statusBean.status = false;
                }
            }
        }else{
            statusBean.status = false;
            System.out.println("失败：" + result);
        }
        return statusBean;
    }

    /**
     * Result of parseData. In a control reply isQuery is false, mode and speed stay null and both
     * temperatures stay 0.
     */
    public static class StatusBean{

        /**
         * Set false only by parseData's short-reply branch.
         */
        public boolean isQuery = true;
        //解析是否成功
        public boolean status = false;
        //是否开机
        public boolean isOpen = false;
        /**  下面的元素不为空，则是查询的结果  **/

        //ModeCold  ModeHot ModeWet ModeWind ModeAuto
        public String mode;
        //WindLow WindMiddle WindHigh WindAuto
        public String speed;
        //设定的温度
        public int temp;
        //实际温度
        public int envTemp;
    }
    //读03 【输出序号】【03】【地址】【000f】【CRC】
    public static String getReadOrder(){
        //0x66=102
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66;

        // The register base is (_inIndex − 1) × 0x19 + 0x66, one 0x19-register block per indoor
        // unit. If _inIndex "02" reads as 2, k = 25 + 102 = 127 (0x7f). The query reads 0x000f
        // registers from that base.
        String order = _outIndex + _read + UdpServerTool.intToHexN(k, 4) + "000f";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getReadOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【开机 00aa】【CRC】
    public static String getWriteTurnOnOrder(){
        // The power register is the block base itself, computed the same way as in getReadOrder.
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66;

        // In function 0x10, "0001" is a count of one register and "02" is a count of two data
        // bytes.
        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "00aa";
        // The text from crc16_turnOrder is appended as the trailing checksum.
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteTurnOnOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【关机 0055】【CRC】
    public static String getWriteTurnOffOrder(){
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66;

        // 0055 switches the unit off, and parseData treats any value other than 00aa as off.
        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "0055";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteTurnOffOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【制冷 0001】【CRC】
    public static String getWriteModeColdOrder(){
        // The mode register is base + 1. All four mode builders share it and differ only in the
        // value.
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66 + 1;

        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "0001";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteModeColdOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【除湿 0002】【CRC】
    public static String getWriteModeWetOrder(){
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66 + 1;

        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "0002";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteModeWetOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【送风 0003】【CRC】
    public static String getWriteModeWindOrder(){
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66 + 1;

        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "0003";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteModeWindOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【制热 0004】【CRC】
    public static String getWriteModeHotOrder(){
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66 + 1;

        // Heat is written only as 0004, while parseData reads 0004, 0006, 0007 and 0008 back as
        // heat.
        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "0004";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteModeHotOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【高 0006】【CRC】
    public static String getWriteSpeedHighOrder(){
        // The fan-speed register is base + 3. The three speed builders write 0006, 0004 or 0002,
        // which parseData maps back to high, middle and low.
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66 + 3;

        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "0006";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteSpeedHighOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【中 0004】【CRC】
    public static String getWriteSpeedMidOrder(){
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66 + 3;

        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "0004";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteSpeedMidOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【低 0002】【CRC】
    public static String getWriteSpeedLowOrder(){
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66 + 3;

        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + "0002";
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteSpeedLowOrder==" + order);
        return order;
    }

    //写10  【输出序号】【10】【地址】【000102】【温度*10】【CRC】
    public static String getWriteTempOrderWithTemp(Integer temp_int){
        // The set-temperature register is base + 2.
        int k = (UdpServerTool.getObjInt(_inIndex, 0) - 1) * 0x19 + 0x66 + 2;

        // Temperature goes out in tenths, so 24 becomes 240 (0x00f0); 26 is the fallback argument
        // given to getObjInt for temp_int.
        String tempHex = UdpServerTool.intToHexN(UdpServerTool.getObjInt(temp_int, 26) * 10, 4);
        String order = _outIndex + _run + UdpServerTool.intToHexN(k, 4) + "000102" + tempHex;
        order += CRC16.crc16_turnOrder(order);
        System.out.println("getWriteTempOrderWithTemp==" + order);
        return order;
    }

    /**
     * Builds and prints the turn-on frame for the default indices "01" and "01".
     */
    public static void main(String[] args){
        getWriteTurnOnOrder();
    }

}
