package com.elneria.tfzniot.pellerio.lib.funsdk.support.models;

import java.util.HashMap;
import java.util.Map;

/**
 * One XM camera: serial, login and channel, plus the configs last read from it by name.
 */
public class FunDevice {
    public String devSn;
    public String loginName;
    public String loginPsw;
    public FunDevType devType;
    public int CurrChannel;

    private final Map<String, Object> configs = new HashMap<>();

    /** The config last read under this name (e.g. "Camera.Param"), or null if none was read. */
    public Object checkConfig(String name) {
        return configs.get(name);
    }

    /** Keeps a config read from the device under its name. */
    public void setConfig(String name, Object config) {
        configs.put(name, config);
    }
}
