/*
 * Response to UploadConfigInfo. It holds a mess string, a row value, and id/server_id pair lists
 * for only the scene, room, device, function and scene-function tables.
 */
package com.elneria.tfzniot.models.http.param;

import java.util.List;

public class UploadConfigResult {
	public String mess;

	public long row;

	public List<UTableScene2> table_scene;
	public List<UTableRoom2> table_room;
	public List<UTableDev2> table_device;
	public List<UTableFunc2> table_func;

	public List<USceneFunc2> table_ass_func_scene;

}
