/*
 * Four int key codes for a heater, numbered 0 to 3.
 */
package com.elneria.tfzniot.models;

public class DevWarmKeyCode {
    public static final int OPEN = 0;//红外开码
    public static final int CLOSE = 1;//红外关码
    public static final int TEMP_INC = 2;//温度升高
    public static final int TEMP_DEC = 3;//温度降低
}
