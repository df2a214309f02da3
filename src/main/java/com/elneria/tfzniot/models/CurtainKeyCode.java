/*
 * Curtain command codes; numbering starts at 1, unlike the other key-code classes here, which
 * start at 0.
 */
package com.elneria.tfzniot.models;

/**
 * 窗帘的控制码
 */
public class CurtainKeyCode {
	/*
	 * 开-1，停-2，关-3
	 */
	public static final int OPEN = 1;
	public static final int STOP = 2;
	public static final int CLOSE = 3;

}
