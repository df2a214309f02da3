/*
 * Holds one numeric value as a double, 0.0 until assigned.
 */
package com.elneria.tfzniot.models;

public class Water {
	public double value;

	public Water() {
	}
}
