/*
 * Holds a central air conditioner's status, mode, fan speed, set temperature and actual
 * temperature as ints, with nested constant sets for the allowed codes. Mode and fan-speed codes
 * are distinct powers of two, so each one occupies its own bit.
 */
package com.elneria.tfzniot.models;

public class CACDJData {
    public static class CACStatus{
        public static final int OPEN = 0x01;
        public static final int CLOSE = 0x02;
    }

    public static class Pattern{
        public static final int COOL = 0x01;
        public static final int DEHUMIDIFICATION = 0x02;
        public static final int BLOWING_IN = 0x04;
        public static final int HOT = 0x08;
    }

    public static class WindSpeed{
        public static final int HIGH = 0x01;
        public static final int MIDDLE = 0x02;
        public static final int LOW = 0x04;
    }

    public int status;
    public int pattern;
    public int windSpeed;
    public int tempSetting;
    public int tempReal;
}
