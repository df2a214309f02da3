/*
 * Serializable device record. deviceType holds one of the string constants above, and the instance
 * fields cover identity, room, code storage, learning state, network address, camera DID and port,
 * fresh-air speed values, UI flags, and sensor readings. The three constructors chain: nine
 * arguments set the basic fields, twelve add the code, storage index and id, and fourteen add the
 * DID and port. Field initializers still run under every constructor: hasHuman and progress start
 * at -1, and the boolean flags start false.
 */
package com.al.elneria.models;

import java.io.Serializable;

/**
 * 设备信息实体
 */
public class DevInfo implements Serializable {
    /**
     * 电视
     */
    public static final String TV="dev_TV";

    /**
     * 自定义键
     */
    public static final String CUSTOM="dev_Custom";

    /**
     * 灯
     */
    public static final String LIGHT="dev_Light";

    /**
     * 窗帘
     */
    public static final String CURTAIN="dev_Curtain";

    /**
     * 机顶盒
     */
    public static final String TOP_BOX="dev_TopBox";

    /**
     * 音乐
     */
    public static final String MUSIC="dev_Music";

    /**
     * 投影
     */
    public static final String PROJECTOR="dev_Projector";

    /**
     * 矩阵
     */
    public static final String MATRIX="dev_Matrix";

    /**
     * 数字IO(ABPayer)
     */

    public static final String ABPAYER="dev_ABPayer";

    /**
     * 空调
     */
    public static final String AIR_CONDITION="dev_AirCondition";

    /**
     * 取暖器
     */
    public static final String DEV_WARM="dev_Warm";

    /**
     * 取暖器(环亮)
     */
    public static final String DEV_WARM_HL="dev_Warm_HL";

    /**
     * 风扇（兰舍新风）
     */
    public static final String DEV_NEWWIND_LS="dev_LanSheNewWind";

    /**
     * 电动锁
     */
    public static final String ELOCK="dev_Elock";

    /**
     * 米速盒
     */
    public static final String XIAOMI_BOX="dev_XiaoMi";

    /**
     * 智能背景音乐主机
     */
    public static final String DEV_BGMUSIC="dev_BGMusic";

    /**
     * 无线门锁
     */
    public static final String WIFI_LOCK="dev_Wireless_DoorLock";

    /**
     * 解码器
     */
    public static final String DECODER="dev_Decoder";

    /**
     * 中央空调（阿尔）
     */
    public static final String DEV_CAC="dev_CenterAirCondition";

    /**
     * 中央空调（迪金）
     */
    public static final String DEV_DAKIN="dev_CenterAirCondition_DAKIN";

    /**
     * 中央空调（易霖）
     */
    public static final String DEV_CAC_YL="dev_CenterAirCondition_YiLin";

    /**
     * 中央空调（实杰）
     */
    public static final String DEV_MEDIA="dev_CenterAirCondition_MEDIA";

    /**
     * 温湿度
     */
    public static final String DEV_WX_HUMITURE="dev_WXWenShiDu";

    /**
     * pm2.5
     */
    public static final String DEV_PM25="dev_pm2.5";

    /**
     * 媒体之窗
     */
    public static final String DEV_PAD_BOT="dev_padbot";

    /**
     * nest温控器
     */
    public static final String DEV_NEST="dev_nest";

    /**
     * voc
     */
    public static final String DEV_VOC="dev_voc";

    /**
     * 晾衣架
     */
    public static final String JIAQUAN="dev_JiaQuan";

    /**
     * 红外被动开关
     */
    public static final String BODY_INDUCTION="dev_BodyInduction";

    /**
     * 新风
     */
    public static final String DEV_NEWWIND="dev_newwind";

    /**
     * 光感
     */
    public static final String GUANG_GAN="dev_guanggan";

    /**
     * 易林温度传感器
     */
    public static final String DEV_YLTEMP="dev_YLTemp";

    /**
     * 易家智能窗帘（dooya）
     */
    public static final String DEV_CURTAIN_DOYA="dev_dooyaCurtain";

    /**
     * 转发设备
     */
    public static final String TRANSFER="dev_Transfer";

    /**
     * 智能喷淋阀
     */
    public static final String WATERING_VALVE="dev_WateringValve";

    /**
     * 转发控制器
     */
    public static final String TTANSFER_CONTROL="dev_TransferControl";

    /**
     * 天隆解码器
     */
    public static final String TIAN_LONG_DECODER="dev_TianLongDecoder";

    /**
     * 智能摄像头
     */
    public static final String CAMERA="dev_Camera";

    /**
     * 智能燃气阀
     */
    public static final String GAS_VALVE="dev_GasValve";

    /**
     * 场景开关
     */
    public static final String DEV_SWITCH_SCENE="dev_SwitchScene";

    /**
     * 智能燃气报警
     */
    public static final String GAS_SENSOR="dev_GasSensor";

    /**
     * 感应
     */
    public static final String GNA_YING="dev_GanYing";

    /**
     * 设备ID号
     */
    public long deviceId;

    /**
     * 设备名称
     */
    public String deviceName;

    /**
     * 设备码值存储位置
     */
    public String deviceStorageIndex;

    /**
     * 设备码值
     */
    public String deviceCode;

    /**
     * 设备所在房间Id
     */
    public long roomId;

    /**
     * 设备类型
     */
    public String deviceType;

    /**
     * 设备学习状态
     */
    public String deviceStudyStatus = "N";

    /**
     * 设备对频路由索引
     */
    public String deviceRouteIndex;

    /**
     * 设备ip地址
     */
    public String deviceIp;

    /**
     * 设备图标
     */
    public String deviceIcon;

    /**
     * 所属服务器Id
     */
    public long serverId;

    /**
     * 所属主机Id
     */
    public String zkId;

    /**
     * 房间名称
     */
    public String roomName;

    /**
     * 是否有人
     */
    public int hasHuman = -1;

    /**
     * 设备端口
     */
    public int port;

    /**
     * 设备ID
     */
    public String strDid;

    /**
     * 是否录像中
     */
    public boolean isCameraRunning = false;

    /**
     * 是否在编排界面中
     */
    public boolean isAddtoPattern = false;

    /**
     * 在编排界面中的排序
     */
    public String deviceOrderNum;

    /**
     * 进度条
     */
    public int progress = -1;

    /**
     * 新风高风值
     */
    public int highNewwind;

    /**
     * 新风中风值
     */
    public int middleNewwind;

    /**
     * 新风低风值
     */
    public int lowNewwind;

    /**
     * 新风开关值
     */
    public int powerNewwind;

    /**
     * 新风模式
     */
    public int patternNewwind;

    /**
     * 是否选中，是否运行，是否编辑
     */
    public boolean isChoose,isRunning,isEdit;
    /**
     * 光感
     */
    public LightSence ls;
    /**
     * 温湿度
     */
    public TempHum th;
    /**
     * PM2.5
     */
    public PM25 pm25;
    /**
     * 甲醛
     */
    public Hcho hc;

    /**
     * Reading object for a VOC sensor, kept alongside ls, th, pm25 and hc. No constructor sets it,
     * so it stays null until assigned.
     */
    public Voc voc;

    /**
     * 燃气报警
     */
    public String gasValue;

    /**
     * 地址
     */
    public String address;

    /**
     * Base constructor. deviceId stays 0, deviceCode and deviceStorageIndex stay null, and strDid
     * and port stay unset, because only the longer forms fill them.
     */
    public DevInfo(String deviceName, long roomId, String deviceType, String deviceStudyStatus, String deviceRouteIndex, String deviceIp, String deviceIcon,long serverId,String zkId) {
        this.deviceName = deviceName;
        this.roomId = roomId;
        this.deviceType = deviceType;
        // Replaces the field's initial "N" with the argument. Passing null leaves the status null
        // rather than "N".
        this.deviceStudyStatus = deviceStudyStatus;
        this.deviceRouteIndex = deviceRouteIndex;
        this.deviceIp = deviceIp;
        this.deviceIcon = deviceIcon;
        this.serverId=serverId;
        this.zkId=zkId;
    }

    /**
     * Builds on the base constructor, then adds the stored code, its storage index and the device
     * id. Only through this form or the next does deviceId become non-zero.
     */
    public DevInfo(String deviceName, long roomId, String deviceType, String deviceStudyStatus, String deviceRouteIndex, String deviceIp, String deviceIcon,long serverId,String zkId,String deviceCode,String deviceStorageIndex,long deviceId) {
        this(deviceName, roomId, deviceType, deviceStudyStatus, deviceRouteIndex, deviceIp, deviceIcon,serverId,zkId);
        this.deviceCode=deviceCode;
        this.deviceStorageIndex=deviceStorageIndex;
        this.deviceId=deviceId;
    }

    /**
     * Extends the twelve-argument form with a device DID and port. Every earlier assignment has
     * already run through the chained this(...) calls.
     */
    public DevInfo(String deviceName, long roomId, String deviceType, String deviceStudyStatus, String deviceRouteIndex, String deviceIp, String deviceIcon,long serverId,String zkId,String deviceCode,String deviceStorageIndex,long deviceId, String deviceDid, int devicePort) {
        this(deviceName, roomId, deviceType, deviceStudyStatus, deviceRouteIndex, deviceIp, deviceIcon,serverId,zkId,deviceCode,deviceStorageIndex,deviceId);
        // The parameter deviceDid is stored in the field strDid.
        this.strDid=deviceDid;
        this.port=devicePort;
    }

}
