/*
 * Holds an answer's text and its type as plain public fields.
 */
package com.elneria.tfzniot.vr;

public class Answer {
	public String text;
	public String type;
}
