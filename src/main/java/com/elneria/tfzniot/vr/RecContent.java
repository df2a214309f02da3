/*
 * Recognized items plus json_res, which is kept as an unparsed string.
 */
package com.elneria.tfzniot.vr;

public class RecContent {
	public String[] item;
	public String json_res;
}
