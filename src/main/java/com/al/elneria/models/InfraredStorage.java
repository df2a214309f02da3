/*
 * Pairs an infrared code storage position with the port it is emitted on, both kept as strings.
 */
package com.al.elneria.models;

public class InfraredStorage {

    /**
     * 控制码存储位置
     */
    public String storageVal;

    /**
     * 端口
     */
    public String emitPort;
}
