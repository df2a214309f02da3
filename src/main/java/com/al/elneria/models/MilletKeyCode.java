package com.al.elneria.models;

/**
 * 米速盒码值定义
 */
public class MilletKeyCode {

    /**
     * 开关
     */
    public static final int POWER = 0;

    /**
     * home键
     */
    public static final int HOME = 1;

    /**
     * 返回键
     */
    public static final int BACK = 2;
    /**
     * 菜单键
     */
    public static final int MENU = 3;

    /**
     * 音量增加
     */
    public static final int VOLUME_INCREASE = 4;

    /**
     * 音量减小
     */
    public static final int VOLUME_DECREASE = 5;

    /**
     * 上
     */
    public static final int ARROW_UP = 6;

    /**
     * 下
     */
    public static final int ARROW_DOWN = 7;

    /**
     * 左
     */
    public static final int ARROW_LEFT = 8;

    /**
     * 右
     */
    public static final int ARROW_RIGHT = 9;

    /**
     * 确认
     */
    public static final int OK = 10;
}
