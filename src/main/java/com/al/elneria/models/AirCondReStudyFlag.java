/*
 * Tracks which air-conditioner keys are waiting to be re-learned: four fixed keys plus a map of
 * custom key codes. reStudy raises every flag, studyFinish clears the flag for one key code, and
 * reCover clears them all. reStudy and reCover only overwrite custom entries that are already in
 * isCustRe. A custom key must therefore be put into the map first, or those two methods never
 * reach it.
 */
package com.al.elneria.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 空调重学习定义实体
 */
public class AirCondReStudyFlag {

    /**
     * 开
     */
    public boolean isOpenRe;
    /**
     * 关
     */
    public boolean isCloseRe;
    /**
     * 自动
     */
    public boolean isAutoRe;

    /**
     * 换风
     */
    public boolean isVentilateRe;

    /**
     * 用户自定义
     */
    public HashMap<Integer, Boolean> isCustRe = new HashMap<Integer, Boolean>();

    /**
     * Calling put on an existing key while iterating the key set only replaces a value and does
     * not change the map's structure, so the loop does not trip the iterator. With an empty map,
     * only the four fixed flags are set.
     */
    public void reStudy() {
        isOpenRe = true;
        isCloseRe = true;
        isAutoRe = true;
        isVentilateRe = true;
        Set<Integer> keys = isCustRe.keySet();
        Iterator<Integer> iterator = keys.iterator();
        while (iterator.hasNext()) {
            isCustRe.put(iterator.next(), true);
        }
    }

    public void reCover() {
        isOpenRe = false;
        isCloseRe = false;
        isAutoRe = false;
        isVentilateRe = false;
        Set<Integer> keys = isCustRe.keySet();
        Iterator<Integer> iterator = keys.iterator();
        while (iterator.hasNext()) {
            isCustRe.put(iterator.next(), false);
        }
    }

    /**
     * OPEN 0, CLOSE 1, AUTO 2 and VENTILATE 3 clear their own field. Any other code goes to
     * default and is stored as false, adding the entry if it is missing. For example,
     * studyFinish(7) puts 7 → false.
     */
    public void studyFinish(int keyCode) {
        switch (keyCode) {
            case AirConditionKeyCode.OPEN: {
                isOpenRe = false;
                break;
            }
            case AirConditionKeyCode.CLOSE: {
                isCloseRe = false;
                break;
            }
            case AirConditionKeyCode.AUTO: {
                isAutoRe = false;
                break;
            }
            case AirConditionKeyCode.VENTILATE: {
                isVentilateRe = false;
                break;
            }
            default: {
                isCustRe.put(keyCode, false);
                break;
            }
        }
    }
}
