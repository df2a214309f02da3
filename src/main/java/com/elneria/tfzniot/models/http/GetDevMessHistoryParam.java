/*
 * Request parameters for fetching device online/offline history records, identified by zk_id,
 * devicetoken and password, with pageNum, orderBy, mess_type and lastPageId. Every field is a
 * private string assigned only through the seven-argument constructor.
 */
package com.elneria.tfzniot.models.http;

/**
 * 获得设备上下线记录参数
 */
public class GetDevMessHistoryParam {

	private String zk_id;
	private String devicetoken;
	private String password;

	private String pageNum;
	private String orderBy;
	private String mess_type;
	private String lastPageId;

	public GetDevMessHistoryParam(String zk_id, String devicetoken,
			String password, String pageNum, String orderBy, String mess_type,
			String lastPageId) {
		super();
		this.zk_id = zk_id;
		this.devicetoken = devicetoken;
		this.password = password;
		this.pageNum = pageNum;
		this.orderBy = orderBy;
		this.mess_type = mess_type;
		this.lastPageId = lastPageId;
	}

	public GetDevMessHistoryParam() {
		super();
	}

}
