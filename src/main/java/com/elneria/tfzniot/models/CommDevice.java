/*
 * Flat record of one device: name, address, IP, code, credentials, type, status strings, room,
 * order number and several identifiers, all public fields with no logic.
 */
package com.elneria.tfzniot.models;

public class CommDevice {
    public long devId;
    /**
     * 设备名称
     */
    public String devName;
    /**
     * 设备地址
     */
    public String devStorageIndex;
    /**
     * 设备IP
     */
    public String devIp;
    /**
     * 设备编码
     */
    public String devCode;

    /**
     * 设备描述
     */
    public String devDes;

    /**
     * 设备用户名
     */
    public String devUname;

    /**
     * 设备密码
     */
    public String devPwd;
    /**
     * 设备路由地址
     */
    public String devRouteIndex;

    /**
     * ICON
     */
    public String devIcon;
    /**
     * 设备类型
     */
    public String devType;

    /**
     * 字段存储设备状态
     */
    public String devSwitchStatu;

    public String devStudyStatus;

    public String isLock;

    public int devOrderNum;


    /**
     * serverId, commDevId, devId, zkId and devDid are kept as separate fields; this class sets
     * none of them and does not relate them to one another.
     */
    public long serverId;

    public long roomId;

    public String roomName;

    /**
     * 建立时间
     */
    public String creat_time;

    public long countFuncInScene;

    public long commDevId;

    public String zkId;

    public String devDid;



}
