package com.al.elneria.models;

/**
 * 新风码值定义
 */
public class NewWindKeyCode {

    /**
     * 电源
     */
    public static final int POWER=1;

    /**
     * 低
     */
    public static final int LOW=2;

    /**
     * 中
     */
    public static final int MIDDLE=3;

    /**
     * 高
     */
    public static final int HIGH=4;

    /**
     * 模式
     */
    public static final int PATTERN=5;
}
