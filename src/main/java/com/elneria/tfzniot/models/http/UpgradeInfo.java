package com.elneria.tfzniot.models.http;

/**
 * 升级数据
 */
public class UpgradeInfo {
	//升级包ID
	public String packegid;
    //升级包地址
    public String url;
    //升级说明
    public String remark;
    //升级包端口类型
    public String clienttype;
    //升级包版本号
    public String versionnumber;
    /**
     * Held as a string like versionnumber, so comparing versions numerically needs parsing first.
     */
    public String versioncode;
    public String status;
    //发布状态
    public String statusZW;
    //发布商店
    public String factory;
    //备用参数
    public String param;
    //更新包上传时间
    public String updtime;
    //是否为正式版
    public String officially;
    //是否强制升级
    public String forced;
    
    public String server_id;
    
}
