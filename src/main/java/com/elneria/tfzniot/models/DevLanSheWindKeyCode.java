package com.elneria.tfzniot.models;

/**
 * 描  述: 蓝舍新风相关的码键值
 */
public class DevLanSheWindKeyCode {
    /**
     * Key indexes 0 to 7. Each value selects one code of this fresh-air unit.
     */
    public static final int OPEN = 0;//红外开码
    public static final int CLOSE = 1;//红外关码
    public static final int AUTO = 2;//自动转速
    public static final int MANUAL = 3;//手动转速
    public static final int STOP_WIND = 4;//停止
    public static final int LOW_WIND = 5;//小风转速
    public static final int MIDDLE_WIND = 6;//中风转速
    public static final int HIGH_WIND = 7;//大风转速
}
