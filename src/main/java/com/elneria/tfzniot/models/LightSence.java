/*
 * Serializable pair of strings, set together by the two-argument constructor or left null.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

//窗帘码值实体
public class LightSence implements Serializable{
	public String	value1;		
	public String	value2;		
	
	public LightSence(){
		
	}
	
	public LightSence(String value1, String value2) {
		this.value1 = value1;
		this.value2 = value2;
	}
	
}
