/*
 * Serializable switch-scene record with a long switchDeviceId and selection and edit flags.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class SwitchSceneInfo implements Serializable, Comparable {
    public long switchSceneId;
    public String zkId;
    public long switchDeviceId;
    public String orderIndex;
    public String deviceType;
    public long deviceId;
    public long funcId;
    public long roomId;
    public String funcDes;
    public boolean isChoose;
    public boolean isEdit;

    /**
     * Every pair compares equal, so a stable sort such as Collections.sort leaves the list's order
     * unchanged.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
