/*
 * Same fields as CACDJData, but with plain sequential codes: status 1 for on and 0 for off, modes
 * 1-4, fan speeds 5-7. The two classes give the same names different values, so codes must not be
 * copied between them.
 */
package com.elneria.tfzniot.models;

public class CACData {
    public static class CACStatus{
        public static final int OPEN = 1;
        public static final int CLOSE = 0;
    }

    public static class Pattern{
        public static final int DEHUMIDIFICATION = 1;
        public static final int COOL = 2;
        public static final int BLOWING_IN = 3;
        public static final int HOT = 4;
    }

    public static class WindSpeed{
        public static final int LOW = 5;
        public static final int MIDDLE = 6;
        public static final int HIGH = 7;
    }

    public int status;
    public int pattern;
    public int windSpeed;
    public int tempSetting;
    public int tempReal;
}
