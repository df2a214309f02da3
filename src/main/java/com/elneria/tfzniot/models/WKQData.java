package com.elneria.tfzniot.models;

/**
 * 新风系统的数据
 */
public class WKQData {
	/**
	 * 风速(0-自动, 1-高速, 2-中速, 3-低速)
	 */
	public int windSpeed;
	/**
	 * 状态(1-开启, 2-关闭)
	 */
	public int status;
	/**
	 * 模式(1-制冷, 2-制热, 3-换气)
	 */
	public int pattern;
	/**
	 * 温度设置
	 */
	public int tempSetting;
	/**
	 * 温度实时显示
	 */
	public int tempReal;
	
	/**
	 * 风速
	 */
	public static class WindSpeed {
		//自动
		public static final int AUTO = 0;
		//高,中,低
		public static final int HIGH = 1, MIDDLE = HIGH + 1, LOW = MIDDLE + 1;
	}
	
	/**
	 * 新风系统模式
	 */
	public static class Pattern {
		//新风系统模式 -- 1制冷,2制热,3换气
		public static final int COOL = 1, HOT = COOL + 1, BLOWING_IN = HOT + 1;
	}

	/**
	 * 中央空调(新风系统)状态
	 */
	public static class CACStatus{
		/**
		 * The chained values give OPEN = 1 and CLOSE = 2, the codes listed on status. WindSpeed
		 * and Pattern also count up by one.
		 */
		public static final int OPEN = 1,CLOSE = OPEN + 1;
	}
}
