package com.al.elneria.models;

/**
 * 取暖器码值定义
 */
public class DevWarmKeyCode {

    /**
     * 开
     */
    public static final int OPEN=0;

    /**
     * 关
     */
    public static final int CLOSE=1;

    /**
     * 温度增加
     */
    public static final int TEMP_INC=2;

    /**
     * 温度减低
     */
    public static final int TEMP_DEC=3;

}
