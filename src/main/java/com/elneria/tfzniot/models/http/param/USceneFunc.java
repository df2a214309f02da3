/*
 * One entry of UploadConfigInfo.table_ass_func_scene. It ties a scene, room, device and function
 * together with an interval and an execution order.
 */
package com.elneria.tfzniot.models.http.param;

public class USceneFunc {

	public long afs_id;
	public String afs_interval;
	public long scene_id;
	public long room_id;
	public String afs_exe_order;
	public String device_id;
	public long func_id;
	public String server_id;
	public String zk_id;

	/**
	 * Copies each argument into the field of the same name. The ids are longs here, while
	 * USceneFunc2 carries afs_id as a String.
	 */
	public USceneFunc(long afs_id, String afs_interval, long scene_id, long room_id, String afs_exe_order,
                      String device_id, long func_id, String server_id, String zk_id) {
		this.afs_id = afs_id;
		this.afs_interval = afs_interval;
		this.scene_id = scene_id;
		this.room_id = room_id;
		this.afs_exe_order = afs_exe_order;
		this.device_id = device_id;
		this.func_id = func_id;
		this.server_id = server_id;
		this.zk_id = zk_id;
	}

}
