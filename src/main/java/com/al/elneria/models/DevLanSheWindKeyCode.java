/*
 * Key codes for the fresh-air fan: 0 and 1 switch power, 2 and 3 select the mode, and 4 to 7 set
 * the wind speed.
 */
package com.al.elneria.models;

public class DevLanSheWindKeyCode {
    /**
     * 开关
     */
    public static final int OPEN = 0;
    public static final int CLOSE = 1;

    /**
     * 模式
     */
    public static final int AUTO = 2;
    public static final int MANUAL = 3;

    /**
     * 风速
     */
    //停止，低，中，高
    public static final int STOP_WIND = 4;
    public static final int LOW_WIND = 5;
    public static final int MIDDLE_WIND = 6;
    public static final int HIGH_WIND = 7;
}
