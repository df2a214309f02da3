/*
 * Describes a host by its id, password, description, internal address and port, plus a selection
 * flag. The single-string constructor builds an entry that carries only addTypeName. Identity in
 * equals and hashCode rests on the zkId string.
 */
package com.elneria.tfzniot.models;

import com.elneria.tfzniot.utils.StringUtils;

public class HostInfo {
    public String zkId;
    public String zkPwd;
    public String zkDesc;
    public String zkInIp;
    public int zkInPort;
    public boolean isChoose;

    public String addTypeName;

    public HostInfo(String zkId, boolean isChoose) {
        this.zkId = zkId;
        this.isChoose = isChoose;
    }

    public HostInfo() {
    }

    public HostInfo(String zkId, String zkPwd, String zkDesc, String zkInIp, int zkInPort, boolean isChoose) {
        this.zkId = zkId;
        this.zkPwd = zkPwd;
        this.zkDesc = zkDesc;
        this.zkInIp = zkInIp;
        this.zkInPort = zkInPort;
        this.isChoose = isChoose;
    }

    public HostInfo(String addTypeName) {
        this.addTypeName = addTypeName;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(this == obj){
            result = true;
        }else if(obj instanceof HostInfo){
            HostInfo objInfo = (HostInfo) obj;
            // When StringUtils.isEmpty reports zkId empty, result stays false, so only the same
            // object matches.
            if(StringUtils.isEmpty(zkId)){
            }else{
                result = zkId.equals(objInfo.zkId);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash for an empty zkId, keeping it consistent with equals.
        return StringUtils.isEmpty(zkId) ? super.hashCode() : zkId.hashCode();
    }
}
