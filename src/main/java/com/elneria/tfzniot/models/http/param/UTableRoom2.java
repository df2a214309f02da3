/*
 * Pairs a room_id with a server_id, as listed in UploadConfigResult.table_room.
 */
package com.elneria.tfzniot.models.http.param;

public class UTableRoom2 {
	public String room_id;
	public String server_id;
}
