/*
 * Names one custom key by its integer code, name and device id; the empty constructor leaves all
 * three at defaults.
 */
package com.elneria.tfzniot.models;

public class CustomKeyInfo {
	
	public int keyCode;
	/**
	 * 保存自定义按钮的名字
	 */
	public String keyName;
	public long devId;
	
	public CustomKeyInfo(int keyCode,String keyName,long devId){
		this.keyCode = keyCode;
		this.keyName = keyName;
		this.devId = devId;
	}
	
	public CustomKeyInfo(){
		
	}

}
