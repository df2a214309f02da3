/*
 * One result item whose public fields cover weather, air quality, music and last-update details.
 */
package com.elneria.tfzniot.vr;

public class DataEle {
	public String city;
	public String pm25;
	public String airQuality;
	public String date;
	public String weather;
	public String tempRange;
	public String wind;
	public String name;
	public long dateLong;
	public String lastUpdateTime;
	public String downloadUrl;
	public String singer;
	public String sourceName;
	public String humidity;
	public int windLevel;
}
