/*
 * One scene entry of UploadConfigInfo.table_scene, set through its constructor.
 */
package com.elneria.tfzniot.models.http.param;

public class UTableScene {

	public long scene_id;
	public String scene_index;
	public String scene_exe_time;
	public String scene_icon;
	public String scene_name;
	public String server_id;
	public String zk_id;

	/**
	 * The parameters follow the field declaration order. All except scene_id are Strings.
	 */
	public UTableScene(long scene_id, String scene_index, String scene_exe_time, String scene_icon, String scene_name,
			String server_id, String zk_id) {
		this.scene_id = scene_id;
		this.scene_index = scene_index;
		this.scene_exe_time = scene_exe_time;
		this.scene_icon = scene_icon;
		this.scene_name = scene_name;
		this.server_id = server_id;
		this.zk_id = zk_id;
	}
}
