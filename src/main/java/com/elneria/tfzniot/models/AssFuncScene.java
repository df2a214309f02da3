/*
 * Serializable record linking a function to a scene, room and device, with its execution order,
 * interval, zkId and serverId.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class AssFuncScene implements Serializable {
    public long afsId;
    public long funcId;
    public long roomId;
    public long sceneId;
    public long deviceId;
    public int afsExeOrder;
    public int afsInterval;
    public String zkId;
    public long serverId;


    /**
     * Takes afsId last, after the other eight values, and delegates to the eight-argument
     * constructor, which on its own leaves afsId at 0.
     */
    public AssFuncScene(long funcId, long roomId, long sceneId, long deviceId, int afsExeOrder, int afsInterval, String zkId, long serverId, long afsId) {
        this(funcId, roomId, sceneId, deviceId, afsExeOrder, afsInterval, zkId, serverId);
        this.afsId = afsId;
    }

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
