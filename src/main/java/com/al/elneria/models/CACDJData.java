/*
 * Status snapshot for a central air conditioner that uses power-of-two codes: modes 1, 2, 4 and 8,
 * wind speeds 1, 2 and 4, and status 1 and 2. The int fields hold these codes plus the set and
 * current temperatures.
 */
package com.al.elneria.models;

public class CACDJData {
    /**
     * 模式
     */
    public static class Pattern {
        /**
         * These values differ from CACData.Pattern for the same mode (COOL is 1 here and 2 there),
         * so codes from the two classes must not be mixed.
         */
        public static final int COOL = 1;
        public static final int DEHUMIDIFICATION = 2;
        public static final int BLOWING_IN = 4;
        public static final int HOT = 8;
    }

    /**
     * 风速
     */
    public static class WindSpeed {
        public static final int HIGH = 1;
        public static final int MIDDLE = 2;
        public static final int LOW = 4;
    }

    /**
     * 空调状态
     */
    public static class CACStatus {
        public static final int OPEN = 1;
        public static final int CLOSE = 2;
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
