package com.al.elneria.models;

/**
 * 快联摄像头实体
 */

public class CameraDevInfo {
    /**
     * 一代摄像头Mac
     */
    public String Mac;
    /**
     * 二代摄像头设备ID
     */
    public String DeviceID;
    /**
     * 设备名称
     */
    public String DeviceName;

    /**
     * 设备IP
     */
    public String IP;

    /**
     * 设备端口
     */
    public int Port;

    /**
     * 设备类型
     *  0 一代
     *  1 二代
     */
    public String DeviceType;

    /**
     * 设备配置类型
     * 1:智联
     * 2:smartconnect
     * 3:随行WiFi
     */
    public String SmartConnect;
}
