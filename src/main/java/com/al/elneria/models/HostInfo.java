/*
 * Host entry with its id, password, description, LAN IP and port, a selection flag, and an
 * add-type label. equals uses zkId only. A host whose zkId StringUtils.isEmpty reports as empty
 * equals nothing except itself through the identity check.
 */
package com.al.elneria.models;

import com.al.elneria.utils.StringUtils;

public class HostInfo {

    /**
     * 是否选中
     */
    public boolean isChoose;
    /**
     * 主机序列号
     */
    public String zkId;

    /**
     * 主机Pwd
     */
    public String zkPwd;

    /**
     * 主机描述
     */
    public String zkDesc;

    /**
     * 主机IP
     */
    public String zkInIp;

    /**
     * 主机端口
     */
    public int zkInPort;

    /**
     * 主机添加类型（扫描到的或者添的外网ip）
     */
    public String addTypeName;

    public HostInfo(String zkId, boolean isChoose) {
        this.zkId = zkId;
        this.isChoose = isChoose;
    }

    public HostInfo(String zkId, String zkPwd, String zkDesc, String zkInIp, int zkInPort, boolean isChoose) {
        this.zkId = zkId;
        this.zkPwd = zkPwd;
        this.zkDesc = zkDesc;
        this.zkInIp = zkInIp;
        this.zkInPort = zkInPort;
        this.isChoose = isChoose;
    }

    public HostInfo() {
    }

    /**
     * Creates an entry that carries only an add-type label. Its zkId is left null, so equals
     * matches it to no other entry.
     */
    public HostInfo(String addTypeName) {
        this.addTypeName=addTypeName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }else if (!(obj instanceof HostInfo)){
            return false;
        }else {
            HostInfo hostInfo = (HostInfo) obj;
            // The emptiness check runs first, so this.zkId.equals is reached only when this host
            // has an id. The other host's zkId may be null, which simply gives false.
            return StringUtils.isEmpty(this.zkId)?false:this.zkId.equals(hostInfo.zkId);
        }
    }
}
