/*
 * One switch-scene row that links a switch device and a device within a room, with func_des,
 * device_type, order_index, d_id and r_id, all strings.
 */
package com.elneria.tfzniot.models.http;

public class TableSwchScene {
	public String switch_scene_id;
	public String server_id;
	public String room_id;
	public String switch_device_id;
	public String func_des;
	public String device_id;
	public String d_id;
	public String device_type;
	public String order_index;
	public String r_id;
	/**
	 * Assigns its ten String arguments in declaration order; because they share one type, swapping
	 * two at a call site still compiles.
	 */
	public TableSwchScene(String switch_scene_id, String server_id,
			String room_id, String switch_device_id, String func_des,
			String device_id, String d_id, String device_type,
			String order_index, String r_id) {
		super();
		this.switch_scene_id = switch_scene_id;
		this.server_id = server_id;
		this.room_id = room_id;
		this.switch_device_id = switch_device_id;
		this.func_des = func_des;
		this.device_id = device_id;
		this.d_id = d_id;
		this.device_type = device_type;
		this.order_index = order_index;
		this.r_id = r_id;
	}
	/**
	 * Leaves every field null, for filling field by field.
	 */
	public TableSwchScene() {
		super();
	}
	
	
}
