/*
 * Pairs recognition content with its result codes.
 */
package com.elneria.tfzniot.vr;

public class OriginResult {
	public RecContent content;
	public ResultCode result;
}
