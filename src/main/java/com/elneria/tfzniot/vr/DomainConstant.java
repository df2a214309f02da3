/*
 * Maps domain names found in recognition results to integer codes, numbered 65537 to 65543 in
 * declaration order. The name-to-code lookup lives in domainMap.
 */
package com.elneria.tfzniot.vr;

import java.util.HashMap;

public class DomainConstant {

	public static final int D_WEATHER = 65537;    // weather
	public static final int D_MUSIC = 65538;    // music
	public static final int D_CALENDAR = 65539;    // datetime
	public static final int D_CHAT = 65540;    // chat
	public static final int D_BAIKE = 65541;    // baike
	public static final int D_OPENQA = 65542;    // openQA
	public static final int D_WEBSITE = 65543;    // website

	private static final String WEATHER = "weather";
	private static final String MUSIC = "music";
	private static final String CALENDAR = "datetime";
	private static final String CHAT = "chat";
	private static final String BAIKE = "baike";
	private static final String OPENQA = "openQA";
	private static final String WEBSITE = "website";

	/**
	 * Filled once by an instance initializer on an anonymous HashMap subclass. Note that
	 * "datetime" maps to D_CALENDAR. get returns null for an unknown name, so unboxing that result
	 * straight into an int throws NullPointerException.
	 */
	public static final HashMap<String, Integer> domainMap = new HashMap<String, Integer>(){
		{
			put(WEATHER, D_WEATHER);
			put(MUSIC, D_MUSIC);
			put(CALENDAR, D_CALENDAR);
			put(CHAT, D_CHAT);
			put(BAIKE, D_BAIKE);
			put(OPENQA, D_OPENQA);
			put(WEBSITE, D_WEBSITE);
		}
	};
}
