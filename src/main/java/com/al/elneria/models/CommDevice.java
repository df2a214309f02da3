package com.al.elneria.models;

/**
 * 通用设备实体
 */
public class CommDevice {
    /**
     * 设备Id
     */
    public long devId;

    /**
     * 设备名称
     */
    public String devName;

    /**
     * 设备码值存储位置
     */
    public String devStorageIndex;

    /**
     * 设备所在房间Id
     */
    public long roomId;

    /**
     * 设备所在房间名称
     */
    public String roomName;

    /**
     * 设备类型
     */
    public String devType;

    /**
     * 设备学习状态
     */
    public String devStudyStatus;

    /**
     * 设备对频路由索引
     */
    public String devRouteIndex;

    /**
     * 空调开关状态
     */
    public String devSwitchStatu;

    /**
     * 设备码值
     */
    public String devCode;

    /**
     * 设备ip地址
     */
    public String devIp;

    /**
     * 设备图标
     */
    public String devIcon;

    /**
     * 是否加锁
     */
    public String isLock;

    /**
     * 所属服务器Id
     */
    public long serverId;

    /**
     * 所属主机Id
     */
    public String zkId;

    /**
     * 创建时间
     */
    public String creat_time;

    /**
     * 服务器用户名
     */
    public String devUname;

    /**
     * 服务器密码
     */
    public String devPwd;

    /**
     * 服务器Did
     */
    public String devDid;

    /**
     * 设备描述
     */
    public String devDes;

    /**
     * 在场景中使用的个数
     */
    public long countFuncInScene;

    /**
     * 设备序列号
     */
    public long commDevId;

    /**
     * 设备排序号
     */
    public int devOrderNum;

}
