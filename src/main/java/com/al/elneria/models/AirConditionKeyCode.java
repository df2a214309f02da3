package com.al.elneria.models;

/**
 * 空调码值定义
 */
public class AirConditionKeyCode {

    /**
     * 开
     */
    public static final int OPEN = 0;

    /**
     * 关
     */
    public static final int CLOSE = 1;

    /**
     * 自动
     */
    public static final int AUTO = 2;
    /**
     * 换风
     */
    public static final int VENTILATE = 3;

}
