/*
 * Describes a room on a host by its name, icon, infrared index and controllable-device count, with
 * selection flags. It also holds references to the DevInfo records of its sensor devices, which no
 * constructor sets, so they stay null until a caller fills them.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class RoomInfo implements Serializable {
    public String roomName;
    public String roomIcon;
    public long roomId;
    //房间红外转发对应的物理地址
    public String roomIrIndex;
    public long serverId;
    public String zkId;
    public boolean isChoose;
    public boolean isEdit;
    //只代表这个房间内可控的设备个数
    public int roomDevCount;
    public DevInfo lsDevInfo;//光感设备
    public DevInfo hcDevInfo;//甲醛设备
    public DevInfo pm25DevInfo;//PM2.5设备
    public DevInfo vocDevInfo;//VOC设备
    public DevInfo thDevInfo;//温湿度设备
    public DevInfo bodySensorDevInfo;//人体感应设备

    public RoomInfo(String roomName, String roomIcon, String roomIrIndex, int roomDevCount, long serverId, String zkId) {
        this.roomName = roomName;
        this.roomIcon = roomIcon;
        this.roomIrIndex = roomIrIndex;
        this.serverId = serverId;
        this.zkId = zkId;
        this.roomDevCount = roomDevCount;
    }

    public RoomInfo(String roomName, String roomIcon, String roomIrIndex, int roomDevCount, long serverId,
                    String zkId, long roomId) {
        // Delegates the six shared fields; without this constructor roomId stays 0.
        this(roomName, roomIcon, roomIrIndex, roomDevCount, serverId, zkId);
        this.roomId = roomId;
    }
}
