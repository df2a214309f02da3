/*
 * Holds a single web page URL from a result.
 */
package com.elneria.tfzniot.vr;

public class WebPage {
	public String url;
}
