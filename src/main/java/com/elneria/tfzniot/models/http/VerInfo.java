package com.elneria.tfzniot.models.http;

public class VerInfo {
	public String zk_id;

	public String log_add_time;

	public String log_upd_time;

	public String status;

	public String statusZW;

	public String server_id;
	//网关版本信息
	public String ver_num;//网关 (当前配置版本号)
	public String ver_num_old;//网关 (老的配置版本号)
	public String ver_pass;//网关 (当前配置密码)
	public String ver_time;//网关 (当前配置更新时间)
	public String ver_time_old;//(老的配置更新时间)
	public String log_del_time;
	public String content;//配置更新内容
	/**
	 * Whether the configuration was updated is held as a string. Note the double underscore in the
	 * name.
	 */
	public String if__status;//是否已更新配置
}
