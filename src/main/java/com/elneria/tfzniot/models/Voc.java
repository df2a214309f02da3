/*
 * Serializable pair of VOC readings, both kept as strings without parsing.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

/**
 * voc数据
 */
public class Voc implements Serializable{
	public String value1;
	public String value2;

	public Voc() {
	}

	public Voc(String value1, String value2) {
		this.value1 = value1;
		this.value2 = value2;
	}
}
