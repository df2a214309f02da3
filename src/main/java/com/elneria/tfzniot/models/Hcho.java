/*
 * Serializable pair of string readings, built empty or with both set.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class Hcho implements Serializable{
	public String value1;
	public String value2;

	public Hcho() {
	}

	public Hcho(String value1, String value2) {
		this.value1 = value1;
		this.value2 = value2;
	}
}
