/*
 * Holds six zero-filled 512-byte buffers in the public st_str array.
 */
package com.elneria.tfzniot.pellerio.lib.sdk.struct;

public class Strings {
	public byte[][] st_str;
	public Strings() {
		st_str = new byte[6][512];
		for (int i = 0; i < st_str.length; i++) {
			st_str[i] = new byte[512];
		}
	}
}
