/*
 * Request parameters recording this client: zk id, device token, password, push token, client type
 * and factory.
 */
package com.elneria.tfzniot.models.http;

/**
 * 记录客户信息参数
 */
public class RecordClientInfoParam {

	public String zk_id;
	public String devicetoken;
	public String password;
	/**
	 * Neither constructor assigns devicetype, so every instance carries "android" unless a caller
	 * overwrites the field.
	 */
	public String devicetype = "android";
	public String pushToken;
	public String clienttype;
	public String factory;

	public RecordClientInfoParam(String zk_id, String devicetoken,
			String password, String pushToken, String clienttype, String factory) {
		super();
		this.zk_id = zk_id;
		this.devicetoken = devicetoken;
		this.password = password;
		this.pushToken = pushToken;
		this.clienttype = clienttype;
		this.factory = factory;
	}

	public RecordClientInfoParam() {
	}

}
