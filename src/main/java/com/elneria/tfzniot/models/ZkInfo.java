/*
 * Mutable zk record: id, password, description, enable flag, inner and outer IP and port, PC name,
 * last login time, config max, damKey and server id. The three constructors fill either all
 * fields, only zkId, or nothing at all.
 */
package com.elneria.tfzniot.models;

/**
 * zk对象
 */

public class ZkInfo {

	public String zkId;
	public String zkPwd;
	public String zkDesc;
	public String zkEnable;
	public String zkInIp;
	public String zkOutIp;
	public String zkPcName;
	public int zkInPort;
	public int zkOutPort;
	// 上次登陆时间
	public String zkLoginTime;
	public String zkConfigMax;
	public String damKey;
	public long serverId;

	public ZkInfo(String zkId, String zkPwd, String zkDesc, String zkEnable, String zkInIp, String zkOutIp,
			String zkPcName, int zkInPort, int zkOutPort, String zkLoginTime, String zkConfigMax, String damKey,
			long serverId) {
		this.zkId = zkId;
		this.zkPwd = zkPwd;
		this.zkDesc = zkDesc;
		this.zkEnable = zkEnable;
		this.zkInIp = zkInIp;
		this.zkOutIp = zkOutIp;
		this.zkPcName = zkPcName;
		this.zkInPort = zkInPort;
		this.zkOutPort = zkOutPort;
		this.zkLoginTime = zkLoginTime;
		this.zkConfigMax = zkConfigMax;
		this.damKey = damKey;
		this.serverId = serverId;
	}

	/**
	 * Leaves every other field at its default, so strings stay null, both ports stay 0 and
	 * serverId stays 0.
	 */
	public ZkInfo(String zkId) {
		this.zkId = zkId;
	}

	public ZkInfo() {
	}
}
