/*
 * Serializable pair of strings, set together by the constructor or left null.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class PM25 implements Serializable {
	public String value1;
	public String value2;

	public PM25(){}

	public PM25(String value1, String value2) {
		this.value1 = value1;
		this.value2 = value2;
	}
}
