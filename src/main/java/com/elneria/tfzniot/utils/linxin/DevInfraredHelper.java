/*
 * Static helpers that send infrared study and control commands to a device through
 * InfraredNewTool, then keep the local database and a per-device status cache in step with the
 * reply. Each asynchronous operation submits a Runnable to ThreadPool. That Runnable calls
 * InfraredNewTool.run with an action name ("study_infrare_2" or "control_infrare_2"), a
 * sub-command and an argument. A resultCode starting with "1" counts as success; the task then
 * updates DevInfo or FuncInfo through DBManager and reports through a listener from inside the
 * Runnable, so callers must not assume they are called back on their own thread. Air-conditioner
 * control depends on the status map cached by InfraredDevTool, which airQueryStat seeds and
 * refreshes, while the synchronous predicates classify devices by deviceRouteIndex and check
 * learned state.
 */
package com.elneria.tfzniot.utils.linxin;

import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no state of its own; the only shared mutable state touched here is the device status cache
 * in InfraredDevTool and the rows in DBManager.
 */
public class DevInfraredHelper {

    /**
     * Sends the "storage" study command. A null reply is turned into a new empty UdpBackBean so
     * fail never receives null here. Success also needs a "device_code" key in the result map;
     * without it the reply bean goes to fail.
     */
    public static void storage(final BaseActivity baseActivity, final DevInfo devInfo, final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(devInfo, null, "study_infrare_2", null, "storage");
                if (backBean == null) {
                    udpCallbackListener.fail(new UdpBackBean());
                } else if (backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    Map<String, Object> resultMap = backBean.getResultMap();
                    if (resultMap != null && resultMap.containsKey("device_code")) {
                        // The caller's DevInfo is changed in place before it is persisted, so the
                        // object passed to success is the same instance the caller holds.
                        devInfo.deviceCode = LangUtil.getMapStrVal(resultMap, "device_code");
                        DBManager.getInstance().updateDevConfig(devInfo);
                        udpCallbackListener.success(devInfo);
                    } else {
                        udpCallbackListener.fail(backBean);
                    }
                } else {
                    udpCallbackListener.fail(backBean);
                }
            }
        });
    }

    /**
     * Sends "add_oneKey" and, on success, copies device_ip, device_code and device_storage_index
     * from the result map into the DevInfo. Unlike storage, it does not check that these keys
     * exist; whatever getMapStrVal yields for them is stored.
     */
    public static void oneClickStudy(final BaseActivity baseActivity, final DevInfo devInfo, final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(devInfo,
                        null, "study_infrare_2", null, "add_oneKey");
                if (backBean == null) {
                    udpCallbackListener.fail(new UdpBackBean());
                } else if (backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    Map<String, Object> resultMap = backBean.getResultMap();
                    if (resultMap == null) {
                        udpCallbackListener.fail(backBean);
                    } else {
                        devInfo.deviceIp = LangUtil.getMapStrVal(resultMap, "device_ip");
                        devInfo.deviceCode = LangUtil.getMapStrVal(resultMap, "device_code");
                        devInfo.deviceStorageIndex = LangUtil.getMapStrVal(resultMap, "device_storage_index");
                        // "Y" marks the device as learned before the config row is saved.
                        devInfo.deviceStudyStatus = "Y";
                        DBManager.getInstance().updateDevConfig(devInfo);
                        udpCallbackListener.success(devInfo);
                    }
                } else {
                    udpCallbackListener.fail(backBean);
                }
            }
        });
    }

    /**
     * Fire-and-forget overload: passes a listener whose methods do nothing, so the outcome is
     * discarded.
     */
    public static void control(final BaseActivity baseActivity, final DevInfo devInfo, final FuncInfo funcInfo) {
        control(baseActivity, devInfo, funcInfo, new UdpCallbackListener() {
            @Override
            public void success(DevInfo devInfo) {
            }

            @Override
            public void fail(UdpBackBean backBean) {
            }
        });
    }

    /**
     * Resolves the function's send code into the exact command string, sends it with "send_cmd",
     * and on success caches the state the device reports back. For route index "001" the command
     * also carries the full cached status.
     */
    public static void control(final BaseActivity baseActivity, final DevInfo devInfo, final FuncInfo funcInfo, final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A null FuncInfo or a null send code fails at once with an empty bean, without
                // contacting the device.
                if (funcInfo == null) {
                    udpCallbackListener.fail(new UdpBackBean());
                } else {
                    String cmdCode = funcInfo.getSendFuncCode();
                    if (cmdCode == null) {
                        udpCallbackListener.fail(new UdpBackBean());
                    } else {
                        // 温度增减前要判断最大最小值,以及取得当前温度
                        Map<String, Object> cacheStatus = InfraredDevTool.filterAirParam(InfraredDevTool.getDevCacheStat(devInfo.deviceId));
                        // "A0" acts as a toggle: if the cached cmd0 is "A1" the command becomes
                        // "A2", otherwise it becomes "A1", including when no cmd0 is cached.
                        if ("A0".equals(cmdCode)) {
                            if ("A1".equals(cacheStatus.get("cmd0"))) {
                                cmdCode = "A2";
                            } else {
                                cmdCode = "A1";
                            }
                        } else if ("TempAdd".equals(cmdCode)) {
                            // Steps up from the cached cmd3, read as a two-digit temperature; a
                            // missing value or one not two characters long falls back to "27". For
                            // example, a cached "25" becomes "26".
                            String cmd3 = (String) cacheStatus.get("cmd3");
                            if (cmd3 == null || cmd3.length() != 2) {
                                cmd3 = "27";
                            }
                            int temp = Integer.parseInt(cmd3);
                            if (temp >= 30) {
                                // At 30 or above the task returns here and neither success nor
                                // fail is called, so a caller waiting on the listener gets no
                                // answer.
                                return;
                            }
                            // The "%02d" format keeps the two-digit form that the length check
                            // above expects on the next call.
                            cmdCode = String.format(Locale.CHINA, "%02d", (temp + 1));
                        } else if ("TempMinus".equals(cmdCode)) {
                            // Mirrors TempAdd with a floor of 16: a cached "17" becomes "16",
                            // while "16" ends the task without a callback.
                            String cmd3 = (String) cacheStatus.get("cmd3");
                            if (cmd3 == null || cmd3.length() != 2) {
                                cmd3 = "27";
                            }
                            int temp = Integer.parseInt(cmd3);
                            if (temp <= 16) {
                                return;
                            }
                            cmdCode = String.format(Locale.CHINA, "%02d", (temp - 1));
                        }
                        // 空调需要带状态发送得到一个正确代码
                        if ("001".equals(devInfo.deviceRouteIndex)) {
                            // 设置一个转换参数
                            if (cmdCode.startsWith("A")) {
                                // The first character of the code picks the status slot it
                                // replaces: A to cmd0, B to cmd1, C to cmd2, a digit to cmd3, D to
                                // cmd4. The digit test runs before the D test, and any other first
                                // character leaves the map unchanged.
                                cacheStatus.put("cmd0", cmdCode);
                            } else if (cmdCode.startsWith("B")) {
                                cacheStatus.put("cmd1", cmdCode);
                            } else if (cmdCode.startsWith("C")) {
                                cacheStatus.put("cmd2", cmdCode);
                            } else if (cmdCode.substring(0, 1).matches("\\d")) {
                                cacheStatus.put("cmd3", cmdCode);
                            } else if (cmdCode.startsWith("D")) {
                                cacheStatus.put("cmd4", cmdCode);
                            }
                            // The updated map is run through filterAirParam again and its
                            // "backData" is appended. For example, "26" is sent as "26-" followed
                            // by backData and then "FFFFFFFF".
                            String statusStr = (String) InfraredDevTool.filterAirParam(cacheStatus).get("backData");
                            cmdCode = cmdCode + "-" + statusStr + "FFFFFFFF";
                        }
                        UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(
                                devInfo, funcInfo, "control_infrare_2", "send_cmd", cmdCode);
                        if (backBean == null) {
                            udpCallbackListener.fail(new UdpBackBean());
                        } else if (backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                            Map<String, Object> resultMap = backBean.getResultMap();
                            if (resultMap != null) {
                                // The device's "state" string is parsed and cached, so the next
                                // toggle or temperature step starts from what the device reported.
                                // If the result map or "state" is null, neither callback fires.
                                String status = (String) resultMap.get("state");
                                if (status != null) {
                                    Map<String, Object> param = InfraredDevTool.parseAirStatus(status);
                                    InfraredDevTool.cacheDevStat(devInfo.deviceId, param);
                                    udpCallbackListener.success(devInfo);
                                }
                            }
                        } else {
                            udpCallbackListener.fail(backBean);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the air-conditioner status with "qry_config". The argument depends on the month, and
     * the result replaces the cached status for this device.
     */
    public static void airQueryStat(final BaseActivity baseActivity, final DevInfo devInfo, final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String season;
                // Calendar.MONTH is zero-based, so June (5) plus 1 gives 6 and selects "04", as do
                // July to December. January to May select "02".
                if ((Calendar.getInstance().get(Calendar.MONTH)) + 1 >= 6) {
                    season = "04";
                } else {
                    season = "02";
                }
                Map<String, Object> cachedStatus = InfraredDevTool.getDevCacheStat(devInfo.deviceId);
                // With no cached status, a parsed default is cached first, so control has a
                // baseline even if this query then fails.
                if (cachedStatus == null || cachedStatus.size() <= 0) {
                    // 控制空调模块需要先拿到一个标准的空状态
                    cachedStatus = InfraredDevTool.parseAirStatus("A1B2C425D2");
                    InfraredDevTool.cacheDevStat(devInfo.deviceId, cachedStatus);
                }
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(devInfo, null,
                        "control_infrare_2", "qry_config", season);
                if (backBean == null) {
                    udpCallbackListener.fail(new UdpBackBean());
                } else if (backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    Map<String, Object> resultMap = backBean.getResultMap();
                    if (resultMap != null) {
                        // The "value" string overwrites the cache and ends the task. A missing
                        // result map or missing value falls through to fail with the reply bean.
                        String backMing = (String) resultMap.get("value");
                        if (backMing != null) {
                            Map<String, Object> param = InfraredDevTool.parseAirStatus(backMing);
                            InfraredDevTool.cacheDevStat(devInfo.deviceId, param);
                            udpCallbackListener.success(devInfo);
                            return;
                        }
                    }
                    udpCallbackListener.fail(backBean);
                } else {
                    udpCallbackListener.fail(backBean);
                }
            }
        });
    }

    /**
     * Learns a custom button with "add_moreKey". On success, func_storage_val is stored on the
     * FuncInfo and saved with updateDevFunc. The listener still receives the DevInfo, not the
     * FuncInfo.
     */
    public static void custBtnStudy(final BaseActivity baseActivity, final DevInfo devInfo, final FuncInfo funcInfo,
                                    final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(devInfo, funcInfo,
                        "study_infrare_2", null, "add_moreKey");
                if (backBean == null) {
                    udpCallbackListener.fail(new UdpBackBean());
                } else if (backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    Map<String, Object> resultMap = backBean.getResultMap();
                    if (resultMap == null) {
                        udpCallbackListener.fail(backBean);
                    } else {
                        // 自定义红外需要存储按钮指令信息
                        funcInfo.funcStorageVal = LangUtil.getMapStrVal(resultMap, "func_storage_val");
                        DBManager.getInstance().updateDevFunc(funcInfo);
                        udpCallbackListener.success(devInfo);
                    }
                } else {
                    udpCallbackListener.fail(backBean);
                }
            }
        });
    }

    /**
     * Builds on clearBtn: the button is cleared on the device first, and only after that succeeds
     * is its custom function row removed by funcId. That removal runs inside clearBtn's pooled
     * task.
     */
    public static void delBtn(final BaseActivity baseActivity, final DevInfo devInfo, final FuncInfo funcInfo,
                              final UdpCallbackListener udpCallbackListener) {
        clearBtn(baseActivity, devInfo, funcInfo, new UdpCallbackListener() {
            @Override
            public void success(DevInfo devInfo) {
                DBManager.getInstance().removeCustomDevFunc(funcInfo.funcId);
                udpCallbackListener.success(devInfo);
            }

            @Override
            public void fail(UdpBackBean backBean) {
                udpCallbackListener.fail(backBean);
            }
        });
    }

    /**
     * Sends "del_button". On success it nulls funcStorageVal and saves the FuncInfo, so
     * isFuncStudy and isAllFuncStudy then treat the button as unlearned.
     */
    public static void clearBtn(final BaseActivity baseActivity, final DevInfo devInfo, final FuncInfo funcInfo,
                                final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(devInfo, funcInfo,
                        "control_infrare_2", "del_button", null);
                if (backBean != null && backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    funcInfo.funcStorageVal = null;
                    DBManager.getInstance().updateDevFunc(funcInfo);
                    udpCallbackListener.success(devInfo);
                } else {
                    // Unlike most methods here, a null reply is passed straight through, so fail
                    // may receive null.
                    udpCallbackListener.fail(backBean);
                }
            }
        });
    }

    /**
     * Sends "del_device" and deletes the local device row only after the device confirms. As in
     * clearBtn, fail may receive a null bean.
     */
    public static void removeDev(final BaseActivity baseActivity, final DevInfo devInfo, final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(
                        devInfo, null, "control_infrare_2", "del_device", null);
                if (backBean != null && backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    DBManager.getInstance().delDev(devInfo);
                    udpCallbackListener.success(devInfo);
                } else {
                    udpCallbackListener.fail(backBean);
                }
            }
        });
    }

    /**
     * Sends "del_all". On success it removes every local infrared device that shares this device's
     * deviceCode.
     */
    public static void clearAll(final BaseActivity baseActivity, final DevInfo devInfo, final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(
                        devInfo, null, "control_infrare_2", "del_all", null);
                if (backBean == null) {
                    udpCallbackListener.fail(new UdpBackBean());
                } else if (backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    DBManager.getInstance().removeInfraredDevByCode(devInfo.deviceCode);
                    udpCallbackListener.success(devInfo);
                } else {
                    udpCallbackListener.fail(backBean);
                }
            }
        });
    }


    /**
     * Asks with "qry_default" for an address range for one route index and page. The argument
     * joins them with a hyphen, so route "001" and page 2 give "001-2".
     */
    public static void queryAddr(final BaseActivity baseActivity, final DevInfo devInfo, final String routeIndex,
                                 final int page, final QryAddrCallbackListener qryAddrCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String queryCmd = routeIndex + "-" + page;
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(devInfo, null,
                        "control_infrare_2", "qry_default", queryCmd);
                if (backBean == null) {
                    qryAddrCallbackListener.fail(new UdpBackBean());
                } else if (backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    Map<String, Object> resultMap = backBean.getResultMap();
                    if (resultMap == null) {
                        qryAddrCallbackListener.fail(backBean);
                    } else {
                        List<String> resultList = new ArrayList<>();
                        String value = (String) resultMap.get("value");
                        // Only a value of exactly 27 characters is accepted; it is split into
                        // three 9-character entries covering positions 0–9, 9–18 and 18–27. Any
                        // other length, or no value, goes to fail.
                        if (value != null && value.length() == 27) {
                            resultList.add(value.substring(0, 9));
                            resultList.add(value.substring(9, 18));
                            resultList.add(value.substring(18, 27));
                            qryAddrCallbackListener.success(devInfo, resultList);
                        } else {
                            qryAddrCallbackListener.fail(backBean);
                        }
                    }
                } else {
                    qryAddrCallbackListener.fail(backBean);
                }
            }
        });
    }

    /**
     * Sends "del_type" for a route index and, on success, removes the local infrared devices of
     * that type.
     */
    public static void clearType(final BaseActivity baseActivity, final DevInfo devInfo, final String routeIndex,
                                 final UdpCallbackListener udpCallbackListener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UdpBackBean backBean = InfraredNewTool.getInstance(baseActivity).run(
                        devInfo, null, "control_infrare_2", "del_type", routeIndex);
                if (backBean == null) {
                    udpCallbackListener.fail(new UdpBackBean());
                } else if (backBean.resultCode != null && backBean.resultCode.startsWith("1")) {
                    DBManager.getInstance().removeInfraredDevByType(routeIndex);
                    udpCallbackListener.success(devInfo);
                } else {
                    udpCallbackListener.fail(backBean);
                }
            }
        });
    }


    /**
     * Returns true for an empty list and false as soon as any entry has a null or empty
     * funcStorageVal.
     */
    public static boolean isAllFuncStudy(List<FuncInfo> funcInfoList) {
        boolean isAllStudy = true;
        for (final FuncInfo funcInfo : funcInfoList) {
            if (funcInfo.funcStorageVal == null || funcInfo.funcStorageVal.length() <= 0) {
                isAllStudy = false;
                break;
            }
        }
        return isAllStudy;
    }

    // 检查是否获得地址(存储码第二段不等于0视为获得地址)
    public static boolean isAddrGot(DevInfo devInfo) {
        // The code is split on "-" and only its second segment is checked. "X-00000000" gives
        // false, "X-0000A000" gives true, and a code with no hyphen or a null code gives false.
        boolean result = false;
        if (devInfo.deviceCode != null) {
            String[] codeArr = devInfo.deviceCode.split("-");
            if (codeArr.length >= 2) {
                result = !"00000000".equals(codeArr[1]);
            }
        }
        return result;
    }

    // 判断按钮是否已经学习了脚本
    public static boolean isFuncStudy(DevInfo devInfo, FuncInfo funcInfo) {
        // One-click devices are judged only by deviceCode: it needs more than two hyphen segments,
        // stricter than isAddrGot's two, and a second segment other than "00000000". Other devices
        // are judged only by the button's funcStorageVal, so funcInfo must be non-null on that
        // path.
        boolean isStudied = true;
        if (isOneClickDev(devInfo)) {
            if (devInfo.deviceCode != null) {
                String[] codeArr = devInfo.deviceCode.split("-");
                if (codeArr.length > 2) {
                    if ("00000000".equals(codeArr[1])) {
                        isStudied = false;
                    }
                } else {
                    isStudied = false;
                }
            } else {
                isStudied = false;
            }
        } else {
            if (funcInfo.funcStorageVal == null || funcInfo.funcStorageVal.length() <= 0) {
                isStudied = false;
            }
        }
        return isStudied;
    }

    // type有001空调，002风扇
    public static boolean isOneClickDev(DevInfo devInfo) {
        // Also requires deviceType "dev_Custom_infrare2"; a null DevInfo gives false.
        return devInfo != null && "dev_Custom_infrare2".equals(devInfo.deviceType) && ("001".equals(devInfo.deviceRouteIndex)
                || "002".equals(devInfo.deviceRouteIndex));
    }

    // type有003电视机，004机顶盒，005，006，007全类型
    public static boolean isMoreClickDev(DevInfo devInfo) {
        // Uses the same type requirement and is disjoint from isOneClickDev. A route index outside
        // "001" to "007" matches neither predicate.
        return devInfo != null && "dev_Custom_infrare2".equals(devInfo.deviceType) && ("003".equals(devInfo.deviceRouteIndex)
                || "004".equals(devInfo.deviceRouteIndex) || "005".equals(devInfo.deviceRouteIndex)
                || "006".equals(devInfo.deviceRouteIndex) || "007".equals(devInfo.deviceRouteIndex));
    }

    // 获取自定义红外设备可选按钮集合
    public static List<FuncInfo> getChooseFuncList(String routeIndex) {
        // Route indexes are paired onto the same list: 005 and 001 give air-conditioner buttons,
        // 006 and 002 fans, 008 and 003 TV, 009 and 004 set-top box. An unlisted index returns an
        // empty list, and a null index throws, since switching on a null String does.
        List<FuncInfo> resultList = new ArrayList<>();
        switch (routeIndex) {
            case "005":
            case "001":
                resultList = InfraredDevTool.getAirConditionChooseList();
                break;
            case "006":
            case "002":
                resultList = InfraredDevTool.getFansChooseList();
                break;
            case "008":
            case "003":
                resultList = InfraredDevTool.getTVChooseList();
                break;
            case "009":
            case "004":
                resultList = InfraredDevTool.getBoxChooseList();
                break;
            case "007":
                // Merges all four lists in the order air conditioner, fans, TV, set-top box,
                // keeping only the first button for each funcType plus "_" plus send code. A
                // button repeated in a later list is dropped.
                List<String> cacheBtnIds = new ArrayList<>();
                List<FuncInfo> tempFuncList = new ArrayList<>();
                tempFuncList.addAll(InfraredDevTool.getAirConditionChooseList());
                tempFuncList.addAll(InfraredDevTool.getFansChooseList());
                tempFuncList.addAll(InfraredDevTool.getTVChooseList());
                tempFuncList.addAll(InfraredDevTool.getBoxChooseList());
                for (final FuncInfo funcInfo : tempFuncList) {
                    String tmpFuncId = funcInfo.funcType + "_" + funcInfo.getSendFuncCode();
                    if (!cacheBtnIds.contains(tmpFuncId)) {
                        resultList.add(funcInfo);
                        cacheBtnIds.add(tmpFuncId);
                    }
                }
                break;
        }
        return resultList;
    }

    // 查询当前大类别已有子设备数
    public static int countTypeItem(DevInfo devInfo) {
        // Counts stored infrared devices with the same zkId and route index; a null list from the
        // database counts as 0.
        List<DevInfo> infoList = DBManager.getInstance().getInfraredDevsByType(devInfo.zkId, devInfo.deviceRouteIndex);
        return infoList != null ? infoList.size() : 0;
    }

    /**
     * success receives the DevInfo as updated by the operation. fail receives either the device
     * reply, a new empty bean, or, from clearBtn and removeDev, possibly null.
     */
    public interface UdpCallbackListener {
        void success(DevInfo devInfo);

        void fail(UdpBackBean backBean);
    }

    /**
     * success receives the three 9-character entries cut from the device's 27-character reply, in
     * reply order.
     */
    public interface QryAddrCallbackListener {
        void success(DevInfo devInfo, List<String> addrRangeList);

        void fail(UdpBackBean backBean);
    }

}
