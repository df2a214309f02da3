/*
 * Serializable pair of temperature and humidity readings, kept as unparsed strings.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

/**
 * 温度，湿度数据
 */
public class TempHum implements Serializable{
	public String temp;
	public String hum;

	public TempHum() {}

	public TempHum(String temp, String hum) {
		this.temp = temp;
		this.hum = hum;
	}
}
