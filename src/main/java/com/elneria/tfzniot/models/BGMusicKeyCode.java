/*
 * Integer codes 0-9 for background-music commands, consecutive and unique, in the order the class
 * comment lists them.
 */
package com.elneria.tfzniot.models;

/**
 * 背景音乐的控制码
 */
public class BGMusicKeyCode
{
	/**
	 * 启动-0，播放-1，停止-2，音量+-3，音量--4，上一首-5，下一首-6，电源-7，C选源-8，本地设备上线-9
	 */

	public static final int START = 0;

	public static final int PLAY = 1;

	public static final int STOP = 2;

	public static final int VOLUME_INC = 3;

	public static final int VOLUME_DESC = 4;

	public static final int PRE = 5;

	public static final int NEXT = 6;

	public static final int POWER_OFF = 7;

	public static final int OUT_SOURCE = 8;

	public static final int ONLINE = 9;

}
