/*
 * One scene row: id, server id, name and icon, all strings.
 */
package com.elneria.tfzniot.models.http;

public class TableScene {
	public String scene_id;
	public String server_id;
	public String scene_name;
	public String scene_icon;
}
