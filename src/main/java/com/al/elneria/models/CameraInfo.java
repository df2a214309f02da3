/*
 * Camera record whose identity is its MAC alone. equals and hashCode read only strMac, so two
 * entries with the same MAC but a different name, DID, IP or port count as one in sets and maps.
 */
package com.al.elneria.models;

/**
 * 摄像头实体
 */

public class CameraInfo {
    /**
     * 摄像头名称
     */
    public String strName;
    /**
     * 摄像头mac
     */
    public String strMac;
    /**
     * 摄像头DID
     */
    public String strDid
            ;
    /**
     * 摄像头IP
     */
    public String strIP;
    /**
     * 摄像头端口
     */
    public int port;

    /**
     * Takes the MAC first and the name second, which differs from the field order.
     */
    public CameraInfo(String strMac, String strName, String strDid, String strIP, int port) {
        this.strMac = strMac;
        this.strName = strName;
        this.strDid = strDid;
        this.strIP = strIP;
        this.port = port;

    }

    public CameraInfo() {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }else if (!(obj instanceof CameraInfo)){
            return false;
        }else {
            CameraInfo cameraInfo = (CameraInfo) obj;
            // Only the MAC strings are compared; the name, DID, IP and port play no part.
            return this.strMac.equals(cameraInfo.strMac);
        }
    }

    @Override
    public int hashCode() {
        // A null MAC hashes to 0, which keeps hashing tied to the same single field that equals
        // uses.
        return strMac == null ? 0 : strMac.hashCode();
    }
}
