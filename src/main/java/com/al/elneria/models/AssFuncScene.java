/*
 * Serializable record that links a function to a scene. It carries the executing device, the room,
 * the execution order, the interval between sends, and the host and server ids.
 */
package com.al.elneria.models;

import java.io.Serializable;

public class AssFuncScene implements Serializable {
    /**
     * 关联的功能ID
     */
    public long funcId;

    /**
     * 关联的场景ID
     */
    public long sceneId;

    /**
     * 关联执行设备Id
     */
    public long deviceId;

    /**
     * 关联后的所在房间Id
     */
    public long roomId;

    /**
     * 关联后的执行顺序
     */
    public int afsExeOrder;

    /**
     * 发码间隔时间
     */
    public int afsInterval;

    /**
     * 关联所属的主机Id
     */
    public String zkId;

    /**
     * 功能场景关联ID
     */
    public long afsId;

    /**
     * 所属服务器Id
     */
    public long serverId;

    /**
     * Delegates to the eight-argument form first, then sets afsId. Built without this form, afsId
     * keeps its default of 0.
     */
    public AssFuncScene(long funcId, long roomId, long sceneId, long deviceId, int afsExeOrder, int afsInterval, String zkId, long serverId, long afsId) {
        this(funcId, roomId, sceneId, deviceId, afsExeOrder, afsInterval, zkId, serverId);
        this.afsId = afsId;
    }

    /**
     * Parameters take roomId before sceneId, unlike the field order, so callers must follow this
     * signature rather than the field list.
     */
    public AssFuncScene(long funcId, long roomId, long sceneId, long deviceId, int afsExeOrder, int afsInterval, String zkId, long serverId) {
        this.funcId = funcId;
        this.roomId = roomId;
        this.sceneId = sceneId;
        this.deviceId = deviceId;
        this.afsExeOrder = afsExeOrder;
        this.afsInterval = afsInterval;
        this.zkId = zkId;
        this.serverId = serverId;
    }
}
