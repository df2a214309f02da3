package com.elneria.tfzniot.models;

/**
 * Key indexes 0 to 10. MilletReStudyFlag.studyFinish switches on these same values.
 */
public class MilletKeyCode {
    public static final int POWER = 0;//电源键
    public static final int HOME = 1;//Home键
    public static final int BACK = 2;//返回键
    public static final int MENU = 3;//菜单键
    public static final int VOLUME_INCREASE = 4;//音量增加
    public static final int VOLUME_DECREASE = 5;//音量减少
    public static final int ARROW_UP = 6;//上箭头
    public static final int ARROW_DOWN = 7;//下箭头
    public static final int ARROW_LEFT = 8;//左箭头
    public static final int ARROW_RIGHT = 9;//右箭头
    public static final int OK = 10;//OK键
}
