/*
 * Wraps the slot values taken from a recognized sentence.
 */
package com.elneria.tfzniot.vr;

public class Semantic {
	public Slots slots;
}
