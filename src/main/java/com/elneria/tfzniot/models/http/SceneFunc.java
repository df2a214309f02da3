/*
 * Row type of table_ass_func_scene in DonwloadConfigInfo, all ids as strings.
 */
package com.elneria.tfzniot.models.http;

public class SceneFunc {
	public String room_id;
	public String server_id;
	public String scene_id;
	public String func_id;
	public String afs_id;
	public String device_id;
}
