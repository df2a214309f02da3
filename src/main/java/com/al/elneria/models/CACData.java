/*
 * Same layout as CACDJData but with consecutive codes: modes 1 to 4, wind speeds 5 to 7, and
 * status 0 for closed and 1 for open.
 */
package com.al.elneria.models;

/**
 * 阿尔中央空调数据接口
 */
public class CACData {
    /**
     * 模式
     */
    public static class Pattern {
        public static final int DEHUMIDIFICATION = 1;
        public static final int COOL = 2;
        public static final int BLOWING_IN = 3;
        public static final int HOT = 4;
    }

    /**
     * 风速
     */
    public static class WindSpeed {
        /**
         * Wind speeds start at 5, so they never overlap the mode codes 1 to 4. An unset int field
         * holds 0, which matches no mode or speed but does equal CACStatus.CLOSE.
         */
        public static final int LOW = 5;
        public static final int MIDDLE = 6;
        public static final int HIGH = 7;
    }

    /**
     * 空调状态
     */
    public static class CACStatus {
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
    }

    /**
     * 空调模式
     */
    public int pattern;
    /**
     * 设置温度
     */
    public int tempSetting;
    /**
     * 当前温度
     */
    public int tempReal;
    /**
     * 当前风速
     */
    public int windSpeed;
    /**
     * 空调状态
     */
    public int status;
}
