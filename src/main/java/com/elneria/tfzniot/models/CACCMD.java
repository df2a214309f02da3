/*
 * Pairs an integer position with a command string; the no-argument constructor leaves position 0
 * and cmd null.
 */
package com.elneria.tfzniot.models;

public class CACCMD {
    public int position;
    public String cmd;

    public CACCMD(int position, String cmd) {
        this.position = position;
        this.cmd = cmd;
    }

    public CACCMD() {
    }
}
