/*
 * Serializable room record with a name, an icon, the storage index for its lifting codes, a device
 * count, and server and host ids. It also holds references to the room's light,
 * temperature-humidity, formaldehyde, body, VOC and PM2.5 sensor devices, along with selected and
 * edit flags for the UI.
 */
package com.al.elneria.models;

import java.io.Serializable;

/**
 * 房间实体
 */
public class RoomInfo implements Serializable{
    /**
     * 房间Id
     */
    public long roomId;

    /**
     * 房间名称
     */
    public String roomName;
    
    /**
     * 房间图标
     */
    public String roomIcon;

    /**
     * 房间升降码值存储位置
     */
    public String roomIrIndex;

    /**
     * 房间设备数
     */
    public int roomDevCount;

    /**
     * 所属服务器Id
     */
    public long serverId;

    /**
     * 所属主机Id
     */
    public String zkId;
    
    /**
     * 房间内的光感设备
     */
    public DevInfo lsDevInfo;
    
    /**
     * 房间内的温湿度设备
     */
    public DevInfo thDevInfo;

    /**
     * 房间内的甲醛设备
     */
    public DevInfo hcDevInfo;

    /**
     * 人体传感器
     */
    public DevInfo bodySensorDevInfo;

    /**
     * VOC sensor device placed in this room. No constructor sets it, so it stays null until
     * assigned.
     */
    public DevInfo vocDevInfo;

    /**
     * PM2.5设备
     */
    public DevInfo pm25DevInfo;

    /**
     * 是否选中
     */
    public boolean isChoose;

    /**
     * 是否编辑
     */
    public boolean isEdit;

    /**
     * Delegates to the six-argument form, then sets roomId. Without this form, roomId stays 0.
     */
    public RoomInfo(String roomName, String roomIcon, String roomIrIndex, int roomDevCount, long serverId, String zkId, long roomId) {
        this(roomName, roomIcon, roomIrIndex, roomDevCount, serverId, zkId);
        this.roomId = roomId;
    }

    /**
     * Takes roomDevCount before the ids, and leaves every sensor reference null and both UI flags
     * false.
     */
    public RoomInfo(String roomName, String roomIcon, String roomIrIndex, int roomDevCount, long serverId, String zkId) {
        this.roomName = roomName;
        this.roomIcon = roomIcon;
        this.roomIrIndex = roomIrIndex;
        this.serverId = serverId;
        this.zkId = zkId;
        this.roomDevCount = roomDevCount;
    }
}
