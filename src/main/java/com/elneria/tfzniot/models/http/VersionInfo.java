/*
 * Version-check response wrapping an UpgradeInfo payload with code and message.
 */
package com.elneria.tfzniot.models.http;

public class VersionInfo {
	public String code;
	public UpgradeInfo data;
	public String mess;

}
