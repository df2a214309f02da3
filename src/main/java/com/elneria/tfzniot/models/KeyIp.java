/*
 * Holds a host's default key, IP and change flag; the empty constructor leaves them null and 0.
 */
package com.elneria.tfzniot.models;

public class KeyIp{
    public String defKey;//主机默认ID
    public String hostIp;//Ip
    public int isDefault;//是否需要更改默认开启的主机(1:表示 不需更改  -1：表示 更改)
    public KeyIp(String defKey, String hostIp, int isDefault) {
        this.defKey = defKey;
        this.hostIp = hostIp;
        this.isDefault = isDefault;
    }

    public KeyIp() {
    }
}
