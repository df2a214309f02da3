/*
 * Pairs a scene_id with a server_id, as listed in UploadConfigResult.table_scene.
 */
package com.elneria.tfzniot.models.http.param;

public class UTableScene2 {
	public String scene_id;
	public String server_id;
}
