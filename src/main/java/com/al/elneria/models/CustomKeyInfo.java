/*
 * Custom key definition that pairs a key code and its name with the id of the device that owns the
 * key.
 */
package com.al.elneria.models;

/**
 * 自定义键信息实体
 */
public class CustomKeyInfo {
    /**
     * 码值编号
     */
    public int keyCode;
    /**
     * 码值名称
     */
    public String keyName;
    /**
     * 设备Id号
     */
    public long devId;

    public CustomKeyInfo(int keyCode, String keyName, long devId) {
        this.keyCode = keyCode;
        this.keyName = keyName;
        this.devId = devId;
    }

    public CustomKeyInfo() {
    }
}
