/*
 * Pairs a func_id with a server_id, as listed in UploadConfigResult.table_func.
 */
package com.elneria.tfzniot.models.http.param;

public class UTableFunc2 {
	public String func_id;
	public String server_id;
}
