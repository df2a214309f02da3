/*
 * Pairs an afs_id with a server_id, as listed in UploadConfigResult.table_ass_func_scene.
 */
package com.elneria.tfzniot.models.http.param;

public class USceneFunc2 {
	public String afs_id;
	public String server_id;
}
