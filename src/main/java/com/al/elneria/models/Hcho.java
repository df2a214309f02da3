/*
 * Serializable holder for two string values of a formaldehyde reading. The empty constructor
 * leaves both values null.
 */
package com.al.elneria.models;

import java.io.Serializable;

/**
 * 甲醛
 */
public class Hcho implements Serializable {
    /**
     * 值1
     */
    public String value1;
    /**
     * 值2
     */
    public String value2;

    public Hcho(String value1, String value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public Hcho(){

    }
}
