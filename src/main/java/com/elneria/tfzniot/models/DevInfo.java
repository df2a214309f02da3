/*
 * Holds one device as a mutable, serializable record. It covers the room and host the device
 * belongs to, how it is addressed on the network, its learning state, and the latest readings or
 * settings for its kind, with each kind using its own fields. The static strings are device-type
 * names, all beginning with dev_. Three constructors build on one another through this(...), and
 * each adds a few fields to the previous one. Fields they skip keep their declared defaults, and
 * other code reads and writes the fields directly.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class DevInfo implements Serializable {
    public static final String CURTAIN = "dev_Curtain";//窗帘
    public static final String CUSTOM = "dev_Custom";//自定义设备灯
    public static final String DEV_BGMUSIC = "dev_BGMusic";//背景音乐
    public static final String DEV_BGMUSIC_2 = "dev_BGMusic2";//背景音乐2
    public static final String DECODER = "dev_Decoder";//电视解码器
    public static final String TIAN_LONG_DECODER = "dev_TianLongDecoder";//天隆解码器
    public static final String DIMMING_LIGHT = "dev_DimmingLight";//调光灯
    public static final String CAMERA = "dev_Camera";//摄像头
    public static final String DEV_PAD_BOT = "dev_padbot";//微宝面板
    public static final String WATERING_VALVE = "dev_WateringValve";//浇水阀
    public static final String DEV_SWITCH_SCENE = "dev_SwitchScene";//轻触控
    public static final String MUSIC = "dev_Music";//小米音响
    public static final String XIAOMI_BOX = "dev_XiaoMi";//小米盒子
    public static final String DEV_WATERMETER = "dev_WaterMeter";//水表
    public static final String DEV_AMMETER = "dev_ElecMeter";//电表
    public static final String INFRARED_GATE2 = "dev_Custom_infrareGate2";//二代灯光闸道
    public static final String INFRARED_DEV2 = "dev_Custom_infrare2";//二代红外
    public static final String DEV_CAC = "dev_CenterAirCondition";//空调设备
    public static final String DEV_GREE = "dev_GreeAirCondition";//格力空调
    public static final String DEV_GREE2 = "dev_GreeAirCondition_DLJ";//格力空调2
    public static final String AIR_CONDITION = "dev_AirCondition";//格力热水暖机
    public static final String DEV_H2M1C = "dev_CenterAirConditionH2M1C";//兴菱笙空调
    public static final String DEV_ZH = "dev_CenterAirConditionZH";//ZH空调
    public static final String DEV_YLTEMP = "dev_YLTemp";//YL温度计
    public static final String DEV_DAKIN = "dev_CenterAirCondition_DAKIN";//大金空调
    public static final String DEV_MEDIA = "dev_CenterAirCondition_MEDIA";//美的空调
    public static final String DEV_H2S = "dev_h2s";//H2S
    public static final String DEV_NH3 = "dev_nh3";//NH3
    public static final String DEV_VOC = "dev_voc";//VOC
    public static final String LIGHT = "dev_Light";//灯
    public static final String DEV_WARM = "dev_Warm";//暖气
    public static final String DEV_WARM_HL = "dev_Warm_HL";//暖气(海林)
    public static final String DEV_WARM_FERROLI = "dev_warm_ferroli";//暖气(博罗力)
    public static final String DEV_WENKONGQ_HL = "dev_HaiLinAirCondition";//海林温控器
    public static final String DEV_NEWWIND = "dev_newwind";//新风
    public static final String DEV_NEWWIND_AIDISHI = "dev_newwind_aidishi";//新风
    public static final String HOTEL_NEW_WIND = "dev_newwind_hotel";//新风
    public static final String DEV_NEWWIND_LS = "dev_LanSheNewWind";//新风(蓝舍)
    public static final String DEV_NEWWIND_LS_KD = "dev_LanSheNewWind_KD";//新风(蓝舍卡得)
    public static final String GAS_VALVE = "dev_GasValve";//燃气阀
    public static final String GAS_SENSOR = "dev_GasSensor";//燃气传感器
    public static final String WXGAS_SENSOR = "dev_WXGasSensor";//佛兰燃气传感器
    public static final String BODY_INDUCTION = "dev_BodyInduction";//人体感应器
    public static final String DEV_PM25 = "dev_pm2.5";//PM2.5
    public static final String WIFI_LOCK = "dev_Wireless_DoorLock";//Wifi门锁
    public static final String ELOCK = "dev_Elock";//电子锁
    public static final String TRANSFER = "dev_Transfer";//传送设备
    public static final String HOTEL_LIGHT = "dev_HotelLight";//酒店的灯(雷尔)
    public static final String XM_CAMERA = "dev_Camera_xm";//小米摄像头202
    public static final String WXCURTAIN = "dev_WireLessCurtain";//乔越无线窗帘
    public static final String DEV_WX_HUMITURE = "dev_WXWenShiDu";//乔越温湿度传感器
    public static final String GNA_YING = "dev_GanYing";//灵盒感应板
    public static final String JIAQUAN = "dev_JiaQuan";//上海华联甲醛
    public static final String HOTEL_CURTAIN = "dev_Curtain_hotel";//佛兰窗帘共享
    public static final String DEV_CAC_YL = "dev_CenterAirCondition_YiLin";//逸霖空调
    public static final String ABPAYER = "dev_ABPayer";//智慧电
    public static final String DEV_DOOR_CONTACT = "dev_doorContact";//门磁感应器
    public static final String DEV_CURTAIN_DOYA = "dev_dooyaCurtain";//杜亚电机窗帘共享版
    public static final String DEV_WATER_LOGGING = "dev_waterLogging";//水浸感应器
    public static final String DEV_NEST = "dev_nest";//灵智诚服务器
    public static final String GUANG_GAN = "dev_guanggan";//光感
    public static final String TV = "dev_TV";//电视
    public static final String PROJECTOR = "dev_Projector";//投影仪
    public static final String MATRIX = "dev_Matrix";//矩阵
    public static final String BLUE_CAMERA = "dev_Camera_NewFeature";//智慧蓝摄像头
    public static final String TTANSFER_CONTROL = "dev_TransferControl";//雷尔传送开关
    public static final String dev_CenterAirConditionSX = "dev_CenterAirConditionSX";
    public static final String TOP_BOX = "dev_TopBox";//机顶盒
    /**
     * roomName is never set by a constructor, so it stays null until a caller assigns it.
     */
    public String deviceName;
    public long roomId;
    public String roomName;
    /**
     * Stays 0 unless the twelve- or fourteen-argument constructor, or a caller, sets it.
     */
    public long deviceId;
    public String deviceCode;
    public String deviceType;
    //设备默认为非学习状态
    public String deviceStudyStatus = "N";
    public String deviceRouteIndex;
    public String deviceStorageIndex;
    public String deviceIp;
    /**
     * Set only by the fourteen-argument constructor, from devicePort; otherwise 0.
     */
    public int port;
    public String deviceIcon;
    public long serverId;
    public String zkId;
    public String deviceDescription;
    /**
     * Filled only by the fourteen-argument constructor, from its deviceDid argument.
     */
    public String strDid;//摄像头did
    //灯的属性
    public int status;
    public String address;
    //背景音乐中的属性
    public String commonValue;
    //窗帘的属性
    public LightSence ls;
    //暖气的属性
    public String tempValue;
    public String gasValue;//燃气值

    //空调/新风码值
    public String deviceOrderNum;
    // 格力空调的二代协议
    public TempHum th;
    // PM2.5的值
    public PM25 pm25;
    // VOC的值
    public Voc voc;
    // 燃气传感器的值
    public Hcho hc;
    //H2S的值
    public H2S h2s;
    //NH3的值
    public NH3 nh3;
    //幕布是否下降标志
    public boolean isRunning;
    //红外人体感应开关
    public int hasHuman = -1;

    public boolean isChoose;
    public boolean isEdit;

    public int cameraDeviceType;
    /**
     * isCameraRunning here, and isAddtoPattern and isExpanded below, are set to false explicitly,
     * which is the value a boolean field gets anyway.
     */
    public boolean isCameraRunning = false;
    /**
     * The five newwind ints start at 0, and nothing in this class changes them.
     */
    public int powerNewwind;
    public int lowNewwind;
    public int middleNewwind;
    public int highNewwind;
    public int patternNewwind;
    public boolean isAddtoPattern = false;
    public int smartConnect;
    /**
     * Starts at -1 rather than the int default of 0.
     */
    public int progress = -1;
    /**
     * Stays null until assigned, like elec below, whose single field is a double.
     */
    public Water water;
    public Elec elec;
    public long camHandler;
    public int p2pMode = 0;//(0:表示自动模式  1：中转模式  2：直连模式)
    public String username = "admin";
    public String password = "admin";

    public boolean isExpanded = false;

    /**
     * Leaves every field at its declared default, such as deviceStudyStatus "N" and progress -1.
     */
    public DevInfo(){

    }

    /**
     * Base of the constructor chain; deviceCode, deviceStorageIndex, deviceId, strDid and port
     * keep their defaults here.
     */
    public DevInfo(String deviceName, long roomId, String deviceType, String deviceStudyStatus, String deviceRouteIndex,
                   String deviceIp, String deviceIcon, long serverId, String zkId) {
        this.deviceName = deviceName;
        this.roomId = roomId;
        this.deviceType = deviceType;
        // Overwrites the "N" default with whatever is passed, null included, so a caller wanting
        // "N" must pass it.
        this.deviceStudyStatus = deviceStudyStatus;
        this.deviceRouteIndex = deviceRouteIndex;
        this.deviceIp = deviceIp;
        this.deviceIcon = deviceIcon;
        this.serverId = serverId;
        this.zkId = zkId;
    }

    /**
     * Runs the nine-argument constructor first, then stores the code, storage index and id.
     */
    public DevInfo(String deviceName, long roomId, String deviceType, String deviceStudyStatus, String deviceRouteIndex,
                   String deviceIp, String deviceIcon, long serverId, String zkId, String deviceCode, String deviceStorageIndex,
                   long deviceId) {
        // Java requires this(...) to be the first statement, so the nine shared fields are
        // assigned before the three below.
        this(deviceName, roomId, deviceType, deviceStudyStatus, deviceRouteIndex, deviceIp,
                deviceIcon, serverId, zkId);
        this.deviceCode = deviceCode;
        this.deviceStorageIndex = deviceStorageIndex;
        this.deviceId = deviceId;
    }

    /**
     * Chains through the twelve-argument constructor, then stores deviceDid in strDid and
     * devicePort in port; the parameter names differ from the field names.
     */
    public DevInfo(String deviceName, long roomId, String deviceType, String deviceStudyStatus, String deviceRouteIndex,
                   String deviceIp, String deviceIcon, long serverId, String zkId, String deviceCode, String deviceStorageIndex,
                   long deviceId, String deviceDid, int devicePort) {
        // The chain runs nine arguments, then twelve, then these two fields, so an instance built
        // here has every constructor field set.
        this(deviceName, roomId, deviceType, deviceStudyStatus, deviceRouteIndex, deviceIp,
                deviceIcon, serverId, zkId, deviceCode, deviceStorageIndex, deviceId);
        this.strDid = deviceDid;
        this.port = devicePort;
    }
}
