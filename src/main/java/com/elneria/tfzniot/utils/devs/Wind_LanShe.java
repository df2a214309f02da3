/*
 * Builds hex-string frames for a device with power, mode and fan-speed registers, and reads its
 * hex replies back. Every frame is route_index (set through set_route_index), then read code 03 or
 * write code 06, a register address and a two-byte value, then a checksum from CRC_8_8.crc16.
 * parseData and set_all_result interpret the replies, telling a query reply from a control
 * acknowledgement by its length.
 */
package com.elneria.tfzniot.utils.devs;

import com.elneria.tfzniot.ui.activity.control.UdpServerTool;
import com.elneria.tfzniot.utils.CRC_8_8;

public class Wind_LanShe {

    public static final String flag_read = "03";
    public static final String flag_write = "06";
    /**
     * Starts as "01". bu0_2 is a static method, so it can run here during class initialisation.
     */
    public static String route_index = bu0_2("1");
    /**
     * Parses the literal "2", so the default channel is 2.
     */
    public static int storage_val = UdpServerTool.strToInt("2", 2/*默认为2*/);

    public static void set_route_index(String index){
        // The index passes through bu0_2, so "3" becomes "03".
        route_index = bu0_2(index);
    }

    public static void set_storage_val(String v_storage_val){
        storage_val = UdpServerTool.strToInt(v_storage_val, 2/*默认为2*/);
    }

    public static String getCMD(){
        String cmd = UdpServerTool.createFrontCMDWithChannel(storage_val, 9600, 0, 8, 1);
        System.out.println("cmd=" + cmd);
        return cmd;
    }


    //一位的序号前补0
    public static String bu0_2(String route_index){
        if (route_index != null){
            if (route_index.length() != 2 && route_index.length() == 1){
                route_index = "0" + route_index;
            }
        }else {
            route_index = null;
        }
        return route_index;
    }

    //查询，01 03 9c 40 00 09 + CRC
    public static String qry_tmp_param(){
        // Reads 0x0009 registers starting at 0x9c40; parseData expects this reply layout.
        String order = route_index + flag_read + "9c40" + "0009";
        order += CRC_8_8.crc16(order);
        System.out.println("qry_tmp_param >> order=" + order);
        return order;
    }

    //开机 01 06 9c 42 00 01 + CRC
    public static String set_open_param(){
        // Code 06 writes a single register. Register 0x9c42 is power: 0001 is on and 0000 is off.
        String order = route_index + flag_write + "9c42" + "0001";
        order += CRC_8_8.crc16(order);
        System.out.println("set_open_param >> order=" + order);
        return order;
    }

    //关机 01 06 9c 42 00 00 + CRC
    public static String set_close_param(){
        String order = route_index + flag_write + "9c42" + "0000";
        order += CRC_8_8.crc16(order);
        System.out.println("set_close_param >> order=" + order);
        return order;
    }

    /**
     * These are the values parseData stores in StatusBean.wind and StatusBean.mode.
     */
    public final static String WIND_CLOSE = "WIND_CLOSE";
    public final static String WIND_LOW = "WIND_LOW";
    public final static String WIND_MIDDLE = "WIND_MIDDLE";
    public final static String WIND_HIGH = "WIND_HIGH";
    public final static String MODE_AUTO = "MODE_AUTO";
    public final static String MODE_HAND = "MODE_HAND";

    //风速停止
    public static String set_windStop_param(){
        // 0x9c45 is the fan-speed register: 0000 stop, 0001 low, 0002 middle, 0003 high. parseData
        // maps the same codes to WIND_*.
        String order = route_index + flag_write + "9c45" + "0000";
        order += CRC_8_8.crc16(order);
        System.out.println("set_windStop_param >> order=" + order);
        return order;
    }

    //风速低
    public static String set_windLow_param(){
        String order = route_index + flag_write + "9c45" + "0001";
        order += CRC_8_8.crc16(order);
        System.out.println("set_windLow_param >> order=" + order);
        return order;
    }

    //风速中
    public static String set_windMid_param(){
        String order = route_index + flag_write + "9c45" + "0002";
        order += CRC_8_8.crc16(order);
        System.out.println("set_windMid_param >> order=" + order);
        return order;
    }

    //风速高
    public static String set_windHigh_param(){
        String order = route_index + flag_write + "9c45" + "0003";
        order += CRC_8_8.crc16(order);
        System.out.println("set_windHigh_param >> order=" + order);
        return order;
    }

    //模式自动
    public static String set_windAuto_param(){
        // 0x9c44 is the mode register. 0001 reads back as MODE_AUTO and any other value as
        // MODE_HAND.
        String order = route_index + flag_write + "9c44" + "0001";
        order += CRC_8_8.crc16(order);
        System.out.println("set_windAuto_param >> order=" + order);
        return order;
    }

    //模式手动
    public static String set_windHand_param(){
        String order = route_index + flag_write + "9c44" + "0000";
        order += CRC_8_8.crc16(order);
        System.out.println("set_windHand_param >> order=" + order);
        return order;
    }

    /**
     * Three cases by length. At least 15 bytes is a query reply. From 5 to 14 bytes is a control
     * reply, judged by its first two bytes. Null or fewer than 5 bytes returns the default bean,
     * with status false and isQuery true.
     */
    public static StatusBean parseData(String result){
        StatusBean statusBean = new StatusBean();
        if (result != null && result.length() >= (15*2)){
            // Temperature is the single byte 4. Power is in bytes 7-8, mode in 11-12 and fan speed
            // in 13-14.
            String tmp_hex = result.substring(4*2, 5*2);
            String open_hex = result.substring(7*2, 9*2);
            String mode_hex = result.substring(11*2, 13*2);
            String wind_hex = result.substring(13*2, 15*2);

            int tmp = UdpServerTool.hexStringToInt(tmp_hex);
            // The raw value carries an offset of 20: if tmp_hex reads as 45, temp is 25. A raw 0
            // skips the offset and leaves temp at 0.
            if (tmp > 0){
                tmp = tmp-20;
                statusBean.temp = tmp;
            }
            String open = null;
            // Only exactly "0001" counts as on; any other text, including a missing value, counts
            // as off.
            if ("0001".equals(open_hex)){
                open = "open";
                statusBean.isOpen = true;
            }else {
                open = "close";
                statusBean.isOpen = false;
            }

            String mode = null;
            if ("0001".equals(mode_hex)){
                mode = "time";
                statusBean.mode = MODE_AUTO;
            }else {
                mode = "hand";
                statusBean.mode = MODE_HAND;
            }

            // A fan code outside 0000-0003 leaves statusBean.wind null, yet status is still set
            // true below.
            String wind = null;
            if ("0000".equals(wind_hex)){
                wind = "close";
                statusBean.wind = WIND_CLOSE;
            }else if ("0001".equals(wind_hex)){
                wind = "low";
                statusBean.wind = WIND_LOW;
            }else if ("0002".equals(wind_hex)){
                wind = "mid";
                statusBean.wind = WIND_MIDDLE;
            }else if ("0003".equals(wind_hex)){
                wind = "high";
                statusBean.wind = WIND_HIGH;
            }
            statusBean.status = true;
            System.out.println("温度：" + tmp + "，开关：" + open + "，模式：" + mode + "，风速：" + wind);
        }else if (result != null && result.length() >= (5*2)){
            statusBean.isQuery = false;
            // A match on the route index plus 06 accepts the reply; the register, value and CRC go
            // unchecked.
            if (result.startsWith(route_index + flag_write)){
                System.out.println("控制成功");
                statusBean.status = true;
            }else{
                System.out.println("控制失败");
                statusBean.status = false;
            }
        }

        return statusBean;
    }

    /**
     * Result of parseData. wind, mode and temp are filled in only for query replies.
     */
    public static class StatusBean{

        public boolean isQuery = true;
        //解析是否成功
        public boolean status = false;
        //是否开机
        public boolean isOpen = false;
        /**  下面的元素不为空，则是查询的结果  **/

        //WIND_CLOSE ...LOW...MIDDLE ..HIGH
        public String wind;
        //MODE_AUTO HAND
        public String mode;
        //温度
        public int temp;

    }

    /**
     * Uses the same acknowledgement test as parseData's control branch but returns "success" or
     * "fail", or null when result is null or under 5 bytes.
     */
    public static String set_all_result(String result){
        String RET = null;
        if (result != null && result.length() >= (5*2)){
            if (result.startsWith(route_index + flag_write)){
                System.out.println("控制成功");
                RET = "success";
            }else{
                System.out.println("控制失败");
                RET = "fail";
            }
        }
        return RET;
    }



}
