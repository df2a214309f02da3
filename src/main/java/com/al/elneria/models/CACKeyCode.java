package com.al.elneria.models;

/**
 * 阿尔中央空调码值定义
 */
public class CACKeyCode {

    /**
     * 开
     */
    public static final int OPEN = 0;

    /**
     * 关
     */
    public static final int CLOSE = 1;

    /**
     * 温度增加
     */
    public static final int TEMP_INC = 2;

    /**
     * 温度减低
     */
    public static final int TEMP_DEC = 3;

    /**
     * 送风
     */
    public static final int BLOWING_IN = 4;

    /**
     * 制冷
     */
    public static final int COOL = 5;
    /**
     * 去湿
     */
    public static final int DEHUMIDIFICATION = 6;
    /**
     * 制热
     */
    public static final int HOT = 7;
    /**
     * 高风
     */
    public static final int HIGH_WIND = 8;
    /**
     * 中风
     */
    public static final int MIDDLE = 9;
    /**
     * 低风
     */
    public static final int LOW = 10;
}
