/*
 * Selectable connection-mode entry with a code, a display name and a chosen flag. The empty
 * constructor leaves the code 0, the name null and the flag false.
 */
package com.al.elneria.models;

public class ConnectPattern {
    /**
     * 模式状态
     */
    public boolean isChoose;

    /**
     * 模式码值
     */
    public int patternCode;

    /**
     * 模式名称
     */
    public String patternName;

    public ConnectPattern(int patternCode, String patternName, boolean isChoose) {
        this.patternCode = patternCode;
        this.patternName = patternName;
        this.isChoose = isChoose;
    }

    public ConnectPattern() {
    }
}
