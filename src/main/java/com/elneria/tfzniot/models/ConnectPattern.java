/*
 * A connection mode for adding a device: a numeric code, a name and a selected flag.
 */
package com.elneria.tfzniot.models;

/**
 * 添加设备的连接模式
 */
public class ConnectPattern
{
	public int patternCode;

	public String patternName;

	/**
	 * 是否已经被选择了
	 */
	public boolean isChoose;

	public ConnectPattern(int patternCode, String patternName, boolean isChoose)
	{
		this.patternCode = patternCode;
		this.patternName = patternName;
		this.isChoose = isChoose;
	}

	/**
	 * Leaves the code 0, the name null and the flag false.
	 */
	public ConnectPattern()
	{
	}
}
