/*
 * Builds fixed infrared remote-control key layouts and pickable key lists for air conditioners,
 * fans, TVs and set-top boxes, and converts an air conditioner's state between several forms. That
 * state is five two-character codes stored under cmd0 to cmd4. filterAirParam fills in any missing
 * or malformed codes and joins them into a ten-character backData string. parseAirStatus does the
 * reverse, cutting a received status string back into the five codes. parseAirParam then turns
 * those codes into readable labels. The cache methods store and reload such a map for each device
 * under a key built from the device id. All methods are static and share no fields.
 */
package com.elneria.tfzniot.utils.linxin;

import com.alibaba.fastjson.TypeReference;
import com.elneria.tfzniot.models.FuncInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfraredDevTool {

    /**
     * Returns a new list of 14 air-conditioner keys, numbered 1 to 14 in insertion order, each
     * tied to deviceId. The third argument runs 0 to 3 and the fourth steps up once every four
     * entries, so the entries fill a four-wide, four-deep grid of number pairs. Every entry passes
     * the same 0 and null before deviceId.
     */
    public static List<FuncInfo> getAirDefaultFuncList(long deviceId) {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        funcInfoList.add(new FuncInfo(1, "A0", 0, 0, "电源", "ctrl_btn_on", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(2, "B1", 1, 0, "制冷", "ctrl_btn_cold", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(3, "B2", 2, 0, "制热", "ctrl_btn_hot", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(4, "B3", 3, 0, "模式-送风", "ctrl_btn_wind_swipe", 0, null, deviceId));

        // TempAdd and TempMinus are the only codes in this list that are not two characters long,
        // and they do not appear in getAirConditionChooseList.
        funcInfoList.add(new FuncInfo(5, "TempAdd", 0, 1, "温度+", "ctrl_btn_add", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(6, "B4", 1, 1, "模式-自动", "ctrl_btn_mode", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(7, "C1", 2, 1, "高风", "ctrl_btn_wind_high", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(8, "C2", 3, 1, "中风", "ctrl_btn_wind_mid", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(9, "TempMinus", 0, 2, "温度-", "ctrl_btn_minus", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(10, "C3", 1, 2, "低风", "ctrl_btn_wind_low", 0, null, deviceId));
        // The icon name ctrl_btn_wind_mid is shared by 中风 and this entry, and ctrl_btn_wind_swipe
        // is shared by 模式-送风 and 上下摆风, so icon names do not identify a key here; the code in the
        // second argument does.
        funcInfoList.add(new FuncInfo(11, "C4", 2, 2, "风速-自动", "ctrl_btn_wind_mid", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(12, "D1", 3, 2, "停止摆风", "ctrl_btn_wind_dir", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(13, "D2", 0, 3, "上下摆风", "ctrl_btn_wind_swipe", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(14, "D3", 1, 3, "左右摆风", "ctrl_btn_wind_leftright", 0, null, deviceId));
        return funcInfoList;
    }

    /**
     * Returns six fan keys numbered 1 to 6. The number pairs used are (0,0), (1,0), (2,0), (3,0),
     * (3,1) and (1,1), so the two added last fill only part of a second row.
     */
    public static List<FuncInfo> getFansDefaultFuncList(long deviceId) {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        funcInfoList.add(new FuncInfo(1, "A0", 0, 0, "电源", "ctrl_btn_on", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(2, "M0", 1, 0, "灯光", "ctrl_btn_light", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(3, "N1", 2, 0, "定时", "ctrl_btn_timer", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(4, "F1", 3, 0, "风速+", "ctrl_btn_wind_high", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(5, "F2", 3, 1, "风速-", "ctrl_btn_wind_low", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(6, "K1", 1, 1, "摇头", "ctrl_btn_wind_swipe", 0, null, deviceId));
        return funcInfoList;
    }

    /**
     * Returns 24 TV keys. List order does not follow the number pairs: the entries with first
     * value 0 take second values 0, 2, 4, 1, 3, 5 in the order they are added.
     */
    public static List<FuncInfo> getTVDefaultFuncList(long deviceId) {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        funcInfoList.add(new FuncInfo(1, "A0", 0, 0, "电源", "ctrl_btn_on", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(2, "P5", 0, 2, "AV/TV", "ctrl_btn_signal", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(3, "P2", 0, 4, "返回", "ctrl_btn_return", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(4, "P4", 0, 1, "主页", "ctrl_btn_home", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(5, "P3", 0, 3, "静音", "ctrl_btn_mute", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(6, "P1", 0, 5, "OK", "ctrl_btn_ok", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(7, "H1", 1, 3, "音量+", "ctrl_btn_add", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(8, "E3", 1, 5, "左", "ctrl_btn_left", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(9, "E1", 2, 4, "上", "ctrl_btn_up", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(10, "E4", 3, 5, "右", "ctrl_btn_right", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(11, "H2", 1, 4, "音量-", "ctrl_btn_minus", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(12, "E2", 2, 5, "下", "ctrl_btn_down", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(13, "G1", 1, 0, "1", "ctrl_num_1", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(14, "G2", 2, 0, "2", "ctrl_num_2", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(15, "G3", 3, 0, "3", "ctrl_num_3", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(16, "G4", 1, 1, "4", "ctrl_num_4", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(17, "G5", 2, 1, "5", "ctrl_num_5", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(18, "G6", 3, 1, "6", "ctrl_num_6", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(19, "G7", 1, 2, "7", "ctrl_num_7", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(20, "G8", 2, 2, "8", "ctrl_num_8", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(21, "G9", 3, 2, "9", "ctrl_num_9", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(22, "G0", 2, 3, "0", "ctrl_num_0", 0, null, deviceId));
        // 频道+ reuses the ctrl_btn_add icon of 音量+, and 频道- below reuses ctrl_btn_minus, so the two
        // pairs differ only by code (J versus H) and label.
        funcInfoList.add(new FuncInfo(23, "J1", 3,3, "频道+", "ctrl_btn_add", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(24, "J2", 3, 4, "频道-", "ctrl_btn_minus", 0, null, deviceId));
        return funcInfoList;
    }

    /**
     * Returns 24 set-top-box keys. Where a label matches a TV key, the code and number pair are
     * the same as in getTVDefaultFuncList (digits, arrows, volume, channel, OK, return, mute). The
     * box adds 菜单 as P7 and 导视 as P6, and it has no P4 or P5.
     */
    public static List<FuncInfo> getBoxDefaultFuncList(long deviceId) {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        funcInfoList.add(new FuncInfo(1, "A0", 0, 0, "电源", "ctrl_btn_on", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(2, "P7", 0, 1, "菜单", "ctrl_btn_mode", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(3, "P2", 0, 2, "返回", "ctrl_btn_return", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(4, "P3", 0, 3, "静音", "ctrl_btn_mute", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(5, "P1", 0, 5, "OK", "ctrl_btn_ok", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(6, "H1", 1, 3, "音量+", "ctrl_btn_add", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(7, "E3", 1, 5, "左", "ctrl_btn_left", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(8, "E1", 2, 4, "上", "ctrl_btn_up", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(9, "E4", 3, 5, "右", "ctrl_btn_right", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(10, "H2", 1, 4, "音量-", "ctrl_btn_minus", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(11, "E2", 2, 5, "下", "ctrl_btn_down", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(12, "G1", 1, 0, "1", "ctrl_num_1", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(13, "G2", 2, 0, "2", "ctrl_num_2", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(14, "G3", 3, 0, "3", "ctrl_num_3", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(15, "G4", 1, 1, "4", "ctrl_num_4", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(16, "G5", 2, 1, "5", "ctrl_num_5", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(17, "G6", 3, 1, "6", "ctrl_num_6", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(18, "G7", 1, 2, "7", "ctrl_num_7", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(19, "G8", 2, 2, "8", "ctrl_num_8", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(20, "G9", 3, 2, "9", "ctrl_num_9", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(21, "G0", 2, 3, "0", "ctrl_num_0", 0, null, deviceId));

        funcInfoList.add(new FuncInfo(22, "J1", 3,3, "频道+", "ctrl_btn_add", 0, null, deviceId));
        funcInfoList.add(new FuncInfo(23, "J2", 3, 4, "频道-", "ctrl_btn_minus", 0, null, deviceId));

        // 导视 is added last with id 24 but takes the pair (0,4), the slot that 返回 holds in the TV
        // layout; 返回 sits at (0,2) here.
        funcInfoList.add(new FuncInfo(24, "P6", 0, 4, "导视", "ctrl_btn_home", 0, null, deviceId));
        return funcInfoList;
    }

    /**
     * Normalises an air-conditioner parameter map in place and returns the same map, or a new one
     * when param is null. Any of cmd0 to cmd4 that is absent, null or not exactly two characters
     * is replaced by its default. The five values are then joined into backData. Only the length
     * is checked, so any two-character string is kept. A non-String value under these keys fails
     * the cast with a ClassCastException.
     */
    public static Map<String, Object> filterAirParam(Map<String, Object> param) {
        String cmd0Default = "A2", cmd1Default = "B1", cmd2Default = "C2", cmd3Default = "27", cmd4Default = "D1";
        // A null map becomes a new HashMap preloaded with all five defaults, so the checks below
        // leave it unchanged and backData becomes A2B1C227D1.
        if (param == null) {
            param = new HashMap<>();
            param.put("cmd0", cmd0Default);
            param.put("cmd1", cmd1Default);
            param.put("cmd2", cmd2Default);
            param.put("cmd3", cmd3Default);
            param.put("cmd4", cmd4Default);
        }
        String cmd0 = (String) param.get("cmd0");
        String cmd1 = (String) param.get("cmd1");
        String cmd2 = (String) param.get("cmd2");
        String cmd3 = (String) param.get("cmd3");
        String cmd4 = (String) param.get("cmd4");
        // Example: with cmd0="A1", cmd1="B2", cmd2 absent, cmd3="5" and cmd4 absent, cmd2 becomes
        // C2, cmd3 (one character) becomes 27 and cmd4 becomes D1.
        if (cmd0 == null || cmd0.length() != 2) param.put("cmd0", cmd0Default);
        if (cmd1 == null || cmd1.length() != 2) param.put("cmd1", cmd1Default);
        if (cmd2 == null || cmd2.length() != 2) param.put("cmd2", cmd2Default);
        if (cmd3 == null || cmd3.length() != 2) param.put("cmd3", cmd3Default);
        if (cmd4 == null || cmd4.length() != 2) param.put("cmd4", cmd4Default);
        // After the checks every value is two characters, so backData is always ten characters
        // long. In the example above it is A1B2C227D1, the same layout that parseAirStatus reads
        // back.
        String statusStr = (String) param.get("cmd0") + param.get("cmd1") + param.get("cmd2") + param.get("cmd3") + param.get("cmd4");
        param.put("backData", statusStr);
        return param;
    }

    /**
     * Extracts the five two-character air-conditioner codes from a status string and returns a new
     * map holding backData and cmd0 to cmd4. The string is split on '-' and only the last piece is
     * used. If that piece has at least ten characters, its first ten become backData; otherwise
     * backData and all five codes are empty strings. A null statusData throws a
     * NullPointerException at the split.
     */
    public static Map<String, Object> parseAirStatus(String statusData) {
        // Example: "X-A0B1C224D1ff" splits into "X" and "A0B1C224D1ff". The last piece is trimmed
        // to A0B1C224D1, which gives cmd0=A0, cmd1=B1, cmd2=C2, cmd3=24 and cmd4=D1. An empty
        // string has no '-', so it yields one empty piece and every value comes out empty.
        String[] backMingArr = statusData.split("-");
        String lastPart = backMingArr[backMingArr.length - 1];
        String backData = "";
        if (lastPart.length() >= 10) {
            backData = lastPart.substring(0, 10);
        }
        Map<String, Object> param = new HashMap<>();
        param.put("backData", backData);

        // backData is either empty or exactly ten characters, so these length checks are either
        // all false or all true. A partial set of codes cannot occur.
        String cmd0 = "";
        if (backData.length() >= 2)
            cmd0 = backData.substring(0, 2);
        param.put("cmd0", cmd0);

        String cmd1 = "";
        if (backData.length() >= 4)
            cmd1 = backData.substring(2, 4);
        param.put("cmd1", cmd1);

        String cmd2 = "";
        if (backData.length() >= 6)
            cmd2 = backData.substring(4, 6);
        param.put("cmd2", cmd2);

        String cmd3 = "";
        if (backData.length() >= 8)
            cmd3 = backData.substring(6, 8);
        param.put("cmd3", cmd3);

        String cmd4 = "";
        if (backData.length() >= 10)
            cmd4 = backData.substring(8, 10);
        param.put("cmd4", cmd4);
        return param;
    }

    /**
     * Turns cmd0 to cmd4 from a parsed status map into readable air-conditioner fields in a new
     * map: openClose, mode, wind, swipe and temp. cmd0 and cmd3 are copied as they are. cmd1, cmd2
     * and cmd4 are looked up by code, and any code not listed leaves the default label.
     */
    public static Map<String, Object> parseAirParam(Map<String, Object> param) {
        Map<String, Object> resultMap = new HashMap<>();
        String cmd0 = LangUtil.getMapNotNullStrVal(param, "cmd0");
        String cmd1 = LangUtil.getMapNotNullStrVal(param, "cmd1");
        String cmd2 = LangUtil.getMapNotNullStrVal(param, "cmd2");
        String cmd3 = LangUtil.getMapNotNullStrVal(param, "cmd3");
        String cmd4 = LangUtil.getMapNotNullStrVal(param, "cmd4");

        String openClose = cmd0;
        String mode = "自动";
        String wind = "自动";
        String swipe = "自动摆风";
        String temp = cmd3;

        // Unknown mode codes keep 自动, the same label B4 gives, so the result cannot tell B4 from
        // an unrecognised code. The wind switch below behaves the same way, with C4 and unknown
        // codes both giving 自动.
        switch (cmd1) {
            case "B1":
                mode = "制冷";
                break;
            case "B2":
                mode = "制热";
                break;
            case "B3":
                mode = "送风";
                break;
            case "B4":
                mode = "自动";
                break;
        }
        switch (cmd2) {
            case "C1":
                wind = "高风";
                break;
            case "C2":
                wind = "中风";
                break;
            case "C3":
                wind = "低风";
                break;
            case "C4":
                wind = "自动";
                break;
        }
        // Only D1, D2 and D3 are matched. Anything else, including an empty cmd4 from
        // parseAirStatus, keeps 自动摆风, a label none of the three codes produces. Example: cmd1=B2,
        // cmd2=C9, cmd4=D3 gives mode 制热, wind 自动, swipe 左右摆风.
        switch (cmd4) {
            case "D1":
                swipe = "关闭摆风";
                break;
            case "D2":
                swipe = "上下摆风";
                break;
            case "D3":
                swipe = "左右摆风";
                break;
        }
        resultMap.put("openClose", openClose);
        resultMap.put("wind", wind);
        resultMap.put("mode", mode);
        resultMap.put("swipe", swipe);
        resultMap.put("temp", temp);
        return resultMap;
    }

    /**
     * Returns the air-conditioner keys a user can pick from, each built from an icon name, a label
     * and a code. Besides the codes used in getAirDefaultFuncList, it has B0, C0 and D0 with the
     * general labels 模式, 风速 and 风向. It does not have TempAdd or TempMinus.
     */
    public static List<FuncInfo> getAirConditionChooseList() {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        funcInfoList.add(new FuncInfo("ctrl_btn_on", "开关", "A0"));
        funcInfoList.add(new FuncInfo("ctrl_btn_mode", "模式", "B0"));
        funcInfoList.add(new FuncInfo("ctrl_btn_cold", "模式-制冷", "B1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_hot", "模式-制热", "B2"));
        // B3 uses the icon ctrl_btn_wind_level here, while the default layout gives the same code
        // the icon ctrl_btn_wind_swipe.
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_level", "模式-送风", "B3"));
        funcInfoList.add(new FuncInfo("ctrl_btn_mode", "模式-自动", "B4"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_mid", "风速", "C0"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_high", "风速-高", "C1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_mid", "风速-中", "C2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_low", "风速-低", "C3"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_mid", "风速-自动", "C4"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_swipe", "风向", "D0"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_dir", "关闭摆风", "D1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_swipe", "上下摆风", "D2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_leftright", "左右摆风", "D3"));
        return funcInfoList;
    }

    /**
     * Returns the pickable fan keys. M1 and M2 (灯光开 and 灯光关) appear only here; the default fan
     * layout has only M0.
     */
    public static List<FuncInfo> getFansChooseList() {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        funcInfoList.add(new FuncInfo("ctrl_btn_on", "开关", "A0"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_swipe", "摇头", "K1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_timer", "定时", "N1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_light", "灯光开关", "M0"));
        funcInfoList.add(new FuncInfo("ctrl_btn_light", "灯光开", "M1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_light", "灯光关", "M2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_high", "风速+", "F1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_wind_low", "风速-", "F2"));
        return funcInfoList;
    }

    /**
     * Returns the pickable TV keys. It has the same codes as getTVDefaultFuncList, grouped by kind
     * rather than in layout order.
     */
    public static List<FuncInfo> getTVChooseList() {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        funcInfoList.add(new FuncInfo("ctrl_btn_on", "开关", "A0"));
        funcInfoList.add(new FuncInfo("ctrl_btn_add", "音量+", "H1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_minus", "音量-", "H2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_add", "频道+", "J1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_minus", "频道-", "J2"));

        funcInfoList.add(new FuncInfo("ctrl_num_0", "0", "G0"));
        funcInfoList.add(new FuncInfo("ctrl_num_1", "1", "G1"));
        funcInfoList.add(new FuncInfo("ctrl_num_2", "2", "G2"));
        funcInfoList.add(new FuncInfo("ctrl_num_3", "3", "G3"));
        funcInfoList.add(new FuncInfo("ctrl_num_4", "4", "G4"));
        funcInfoList.add(new FuncInfo("ctrl_num_5", "5", "G5"));
        funcInfoList.add(new FuncInfo("ctrl_num_6", "6", "G6"));
        funcInfoList.add(new FuncInfo("ctrl_num_7", "7", "G7"));
        funcInfoList.add(new FuncInfo("ctrl_num_8", "8", "G8"));
        funcInfoList.add(new FuncInfo("ctrl_num_9", "9", "G9"));

        funcInfoList.add(new FuncInfo("ctrl_btn_up", "上", "E1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_down", "下", "E2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_left", "左", "E3"));
        funcInfoList.add(new FuncInfo("ctrl_btn_right", "右", "E4"));

        funcInfoList.add(new FuncInfo("ctrl_btn_ok", "ok", "P1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_return", "返回", "P2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_mute", "静音", "P3"));
        funcInfoList.add(new FuncInfo("ctrl_btn_home", "主页", "P4"));
        funcInfoList.add(new FuncInfo("ctrl_btn_signal", "AV/TV", "P5"));
        return funcInfoList;
    }

    /**
     * Returns the pickable set-top-box keys. It matches getTVChooseList except that P4 and P5 are
     * replaced by P6 (导视) and P7 (菜单).
     */
    public static List<FuncInfo> getBoxChooseList() {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        funcInfoList.add(new FuncInfo("ctrl_btn_on", "开关", "A0"));
        funcInfoList.add(new FuncInfo("ctrl_btn_add", "音量+", "H1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_minus", "音量-", "H2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_add", "频道+", "J1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_minus", "频道-", "J2"));

        funcInfoList.add(new FuncInfo("ctrl_num_0", "0", "G0"));
        funcInfoList.add(new FuncInfo("ctrl_num_1", "1", "G1"));
        funcInfoList.add(new FuncInfo("ctrl_num_2", "2", "G2"));
        funcInfoList.add(new FuncInfo("ctrl_num_3", "3", "G3"));
        funcInfoList.add(new FuncInfo("ctrl_num_4", "4", "G4"));
        funcInfoList.add(new FuncInfo("ctrl_num_5", "5", "G5"));
        funcInfoList.add(new FuncInfo("ctrl_num_6", "6", "G6"));
        funcInfoList.add(new FuncInfo("ctrl_num_7", "7", "G7"));
        funcInfoList.add(new FuncInfo("ctrl_num_8", "8", "G8"));
        funcInfoList.add(new FuncInfo("ctrl_num_9", "9", "G9"));

        funcInfoList.add(new FuncInfo("ctrl_btn_up", "上", "E1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_down", "下", "E2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_left", "左", "E3"));
        funcInfoList.add(new FuncInfo("ctrl_btn_right", "右", "E4"));

        funcInfoList.add(new FuncInfo("ctrl_btn_ok", "ok", "P1"));
        funcInfoList.add(new FuncInfo("ctrl_btn_return", "返回", "P2"));
        funcInfoList.add(new FuncInfo("ctrl_btn_mute", "静音", "P3"));
        funcInfoList.add(new FuncInfo("ctrl_btn_home", "导视", "P6"));
        funcInfoList.add(new FuncInfo("ctrl_btn_mode", "菜单", "P7"));
        return funcInfoList;
    }

    /**
     * Stores the state map for one device under a key made of a fixed prefix and devId.
     * getDevCacheStat builds the key with the same prefix, so the two must stay identical for a
     * saved state to be found again.
     */
    public static void cacheDevStat(long devId, Map<String, Object> param) {
        PreferencesHelper.saveData("INFRARED_DEV_CACHE_STAT_" + devId, param);
    }

    /**
     * Reads back the map saved by cacheDevStat for the same devId, using the fastjson
     * TypeReference type for a map from String to String. The result is cast to Map<String,
     * Object> without a check.
     */
    public static Map<String, Object> getDevCacheStat(long devId) {
        Type type = new TypeReference<Map<String, String>>() {}.getType();
        Map<String, Object> paramData = (Map<String, Object>) PreferencesHelper.getData("INFRARED_DEV_CACHE_STAT_" + devId, type);
        return paramData;
    }
}
