package com.al.elneria.models;

/**
 * 窗帘码值定义
 */
public class CurtainKeyCode {

    /**
     * 开
     */
    public static final int OPEN=1;

    /**
     * 关
     */
    public static final int CLOSE=3;

    /**
     * 停
     */
    public static final int STOP=2;
}
