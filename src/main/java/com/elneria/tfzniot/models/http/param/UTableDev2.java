/*
 * Pairs a device_id with a server_id, as listed in UploadConfigResult.table_device.
 */
package com.elneria.tfzniot.models.http.param;

public class UTableDev2 {
	public String device_id;
	public String server_id;
}
