/*
 * Serializable record linking a switch device and order index to a device function in a room on a
 * host. switchDeviceId and serverId are strings here, while SwitchSceneInfo keeps switchDeviceId
 * as a long.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class SwitchScene implements Serializable {
    public long switchSceneId;
    public String zkId;
    public String switchDeviceId;
    public String orderIndex;
    public String deviceType;
    public long deviceId;
    public long funcId;
    public long roomId;
    public String funcDes;
    public String dId;//房间编号
    public String rId;//设备编号
    public String serverId;

    /**
     * Leaves every field null or 0.
     */
    public SwitchScene(){

    }

    /**
     * Assigns all twelve fields in parameter order.
     */
    public SwitchScene(long switchSceneId, String zkId, String switchDeviceId, String orderIndex, String deviceType, long deviceId, long funcId, long roomId, String funcDes, String dId, String rId, String serverId) {
        this.switchSceneId = switchSceneId;
        this.zkId = zkId;
        this.switchDeviceId = switchDeviceId;
        this.orderIndex = orderIndex;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.funcId = funcId;
        this.roomId = roomId;
        this.funcDes = funcDes;
        this.dId = dId;
        this.rId = rId;
        this.serverId = serverId;
    }
}
