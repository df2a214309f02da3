/*
 * Top-level weather response: date, error, status and a list of per-city results.
 */
package com.elneria.tfzniot.models.http;

import java.util.List;

/**
 * 
 * 百度地图天气解析入口
 *
 */
public class BaiduWeatheResult {
	
	public String date;
	
	public String error;
	
	public List<CityWeather> results;
	
	public String status;

}
