/*
 * Holds one spoken command as room, device and instruction text, plus their numeric ids and a
 * function type. It is Serializable, which FuncData requires because FuncData holds an instance.
 */
package com.elneria.tfzniot.vr;

import java.io.Serializable;

public class IText implements Serializable{
	/**
	 * device : 电视
	 * instruct : 关闭
	 * room : 卧室
	 */
	public long roomid;
	public long deviceid;
	public String room;
	public String device;
	public String instruct;
	public String functype;

	public IText(long roomid, long deviceid, String room, String device, String instruct, String functype) {
		this.roomid = roomid;
		this.deviceid = deviceid;
		this.room = room;
		this.device = device;
		this.instruct = instruct;
		this.functype = functype;
	}

	public IText() {
	}
}
