/*
 * Serializable light-sensor reading made of two strings. The empty constructor leaves both values
 * null until they are filled.
 */
package com.al.elneria.models;

import java.io.Serializable;

/**
 * 光感
 */
public class LightSence implements Serializable {
    /**
     * 值1，开关
     */
    public String value1;
    /**
     * 值2
     */
    public String value2;
    public LightSence(){

    }

    public LightSence(String value1, String value2) {
        this.value1 = value1;
        this.value2 = value2;
    }
}
