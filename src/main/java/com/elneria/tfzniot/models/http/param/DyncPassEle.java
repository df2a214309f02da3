/*
 * Holds one dyn_pass record as public strings. GenDynPassResult carries one of these, and
 * GetDynPassResult carries a list.
 */
package com.elneria.tfzniot.models.http.param;

public class DyncPassEle {
    public String zk_id;
	public String dyn_pass;
	public String invalid_time;
	public String status;
	public String statusZW;
	public String log_add_time;
	public String log_upd_time;
	public String server_id;
}
