package com.elneria.tfzniot.vr;

/**
 * 注:1.天气  2.音乐 3.日历 4.闲聊 5.百科 6.openQA 7.网站
 */
public class DomainObj {

	// 天气下参数
	public String region; // 城市
	public String _region;
	public String date; // 日期
	public String _date;

	// 音乐
	public String name; // 音乐名称
	/**
	 * An array, so one song can list several artists. It is null when absent.
	 */
	public String[] byartist; // 演唱歌手

	// 日历 无参数

	// openQA 答案在ANSWER中
	public String ANSWER;
}
