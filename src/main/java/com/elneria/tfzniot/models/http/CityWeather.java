/*
 * One city's name plus its list of daily WeatherData entries.
 */
package com.elneria.tfzniot.models.http;

import java.util.List;

/**
 * 一个城市的天气情况
 *
 */
public class CityWeather{
	
	public List<WeatherData> weather_data;

	public String currentCity;

}
