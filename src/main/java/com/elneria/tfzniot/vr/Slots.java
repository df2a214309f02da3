/*
 * Slot values: song, name, URL, artist and a DateTime.
 */
package com.elneria.tfzniot.vr;

public class Slots {
	public String song;
	public String name;
	public String url;
	public DateTime datetime;
	public String artist;
}
