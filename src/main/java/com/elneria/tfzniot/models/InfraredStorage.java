/*
 * Plain pair of strings, both null until the caller assigns them.
 */
package com.elneria.tfzniot.models;

public class InfraredStorage {
    public String storageVal;// 存储码值
    public String emitPort;// 发射口
}
