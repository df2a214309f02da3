/*
 * Consecutive key codes 0-11 for central air-conditioner commands. These are command codes,
 * separate from the state codes in CACData and CACDJData, where COOL is 2 or 0x01 rather than 5.
 */
package com.elneria.tfzniot.models;

/**
 * 中央空调的控制码
 */
public class CACKeyCode {
	/*
	 * 开-0，关-1，温度+-2，温度--3，送风模式-4，制冷模式-5,抽湿模式-6，制热模式-7，风速+-8，风速--9，风速低速-10，风速自动-11
	 */
	public static final int OPEN = 0;
	public static final int CLOSE = 1;
	public static final int TEMP_INC = 2;
	public static final int TEMP_DEC = 3;
	public static final int BLOWING_IN = 4;
	public static final int COOL = 5;
	public static final int DEHUMIDIFICATION  = 6;
	public static final int HOT  = 7;
	public static final int HIGH_WIND = 8;
	public static final int MIDDLE = 9;
	public static final int LOW  = 10;
	public static final int AUTO  = 11;
	
}
