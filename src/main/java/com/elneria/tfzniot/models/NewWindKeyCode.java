/*
 * Power, fan-speed and mode codes numbered 1 to 5, unlike the other key-code sets here, which
 * start at 0.
 */
package com.elneria.tfzniot.models;

public class NewWindKeyCode {
    /**
     * 开关新风机码值
     */
    public static final int POWER = 1;
    /**
     * 小风码值
     */
    public static final int LOW = 2;
    /**
     * 中风码值
     */
    public static final int MIDDLE = 3;
    /**
     * 高风码值
     */
    public static final int HIGH = 4;
    /**
     * 模式
     */
    public static final int PATTERN = 5;
}
