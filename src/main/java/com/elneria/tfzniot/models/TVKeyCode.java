/*
 * Integer codes for TV infrared remote keys: power, TV/AV switch, standby, mute, channel and
 * volume steps, back, exit, ten digit keys, four arrows and OK. TVReStudyFlag.studyFinish uses
 * these constants as switch case labels, so each must stay a distinct compile-time constant; two
 * equal values would not compile there.
 */
package com.elneria.tfzniot.models;

/**
 * 电视红外按键码
 */
public class TVKeyCode {
	//电视电源
	public static final int POWER = 0;
	//转换
	public static final int SWITCH_TV_AV = 3;
	//待机
	public static final int STANDBY = 2;
	//静音
	public static final int MUTE = 5;
	//频道+
	public static final int CHANNEL_INCREASE = 6;
	//频道-
	public static final int CHANNEL_DECREASE = 8;
	//音量+
	public static final int VOLUME_INCREASE = 7;
	//音量-
	public static final int VOLUME_DECREASE = 9;
	//返回
	public static final int BACK = 10;

	//退出
	public static final int EXIT = 11;
	//数字键
	public static final int CHANNEL_ONE = 12;
	/**
	 * Digit codes run consecutively from CHANNEL_ONE at 12 to CHANNEL_TEN at 21, so digit key n
	 * has code n + 11, e.g. CHANNEL_FIVE is 5 + 11 = 16.
	 */
	public static final int CHANNEL_TWO = 13;
	public static final int CHANNEL_THREE = 14;
	public static final int CHANNEL_FOUR = 15;
	public static final int CHANNEL_FIVE = 16;
	public static final int CHANNEL_SIX = 17;
	public static final int CHANNEL_SEVEN = 18;
	public static final int CHANNEL_EIGHT = 19;
	public static final int CHANNEL_NINE = 20;
	public static final int CHANNEL_TEN = 21;
	//方向键
	public static final int ARROW_UP = 22;
	public static final int ARROW_DOWN = 23;
	public static final int ARROW_LEFT = 24;
	public static final int ARROW_RIGHT = 25;
	//OK
	public static final int OK = 26;
}
