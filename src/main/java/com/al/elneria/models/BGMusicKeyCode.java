/*
 * Integer key codes 0 to 6 for the background music host: start, play, stop, volume up, volume
 * down, previous and next.
 */
package com.al.elneria.models;

public class BGMusicKeyCode {
    /**
     * 开始
     */
    public static final int START = 0;

    /**
     * 播放
     */
    public static final int PLAY = 1;

    /**
     * 停止
     */
    public static final int STOP = 2;

    /**
     * 音量增加
     */
    public static final int VOLUME_INC = 3;

    /**
     * 音量减低
     */
    public static final int VOLUME_DESC = 4;

    /**
     * 上一首
     */
    public static final int PRE = 5;

    /**
     * 下一首
     */
    public static final int NEXT = 6;
}
