/*
 * Holds a date as its original text, a second date string and a type.
 */
package com.elneria.tfzniot.vr;

public class DateTime {
	public String dateOrig;
	public String date;
	public String type;
}
