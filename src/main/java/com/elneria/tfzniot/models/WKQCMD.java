/*
 * Holds a fresh-air system control command as two strings, code and cmd.
 */
package com.elneria.tfzniot.models;

/**
 * 新风系统控制命令
 */
public class WKQCMD {
	public String code;
	public String cmd;

	public WKQCMD(String code, String cmd) {
		this.code = code;
		this.cmd = cmd;
	}

	public WKQCMD() {
	}
}
