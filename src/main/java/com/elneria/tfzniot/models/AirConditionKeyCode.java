/*
 * Integer codes for the four fixed air-conditioner keys, which AirCondReStudyFlag.studyFinish
 * switches on.
 */
package com.elneria.tfzniot.models;

/**
 * 空调的控制码
 */
public class AirConditionKeyCode {
	/*
	 * 开-0，关-1，自动-2，通风-3
	 */
	
	public static final int OPEN = 0;
	public static final int CLOSE = 1;
	public static final int AUTO = 2;
	public static final int VENTILATE = 3;
	
}
