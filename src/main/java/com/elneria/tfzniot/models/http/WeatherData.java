package com.elneria.tfzniot.models.http;

/**
 * 一天的天气情况
 *
 */
public class WeatherData{
		/*date	String	星期
		dayPictureUrl	String	白天天气图片地址
		nightPictureUrl	String	晚间天气图片地址
		weather	String	天气
		wind	String	风向 风力
		temperature	String	温度*/
		
	public String date;
	
	/**
	 * All fields listed in the comment above, temperature included, are strings.
	 */
	public String dayPictureUrl;
	
	public String weather;
	
	public String wind;
	
	public String temperature;
	
	public String nightPictureUrl;

}
