/*
 * Tracks whether each of seven infrared keys of the box still has to be learned again. reStudy
 * marks all of them, and studyFinish clears one flag as each key, identified by its MilletKeyCode
 * value, finishes learning. reCover clears every flag at once.
 */
package com.elneria.tfzniot.models;

/**
 * @des: 小米盒子各红外键是否需要重学的标志
 */
public class MilletReStudyFlag {
    public boolean isPowerRe;
    public boolean isVolumeInRe;
    public boolean isVolumeDeRe;
    public boolean isBackRe;
    public boolean isHomeRe;
    public boolean isMenuRe;
    public boolean isOKRe;

    //设置所有都需要重学
    public void reStudy(){
        isPowerRe=true;
        isVolumeInRe = true;
        isVolumeDeRe = true;
        isBackRe = true;
        isHomeRe = true;
        isMenuRe = true;
        isOKRe = true;
    }
    //设置所有都不需要重学
    public void reCover(){
        isPowerRe=false;
        isVolumeInRe = false;
        isVolumeDeRe = false;
        isBackRe = false;
        isHomeRe = false;
        isMenuRe = false;
        isOKRe = false;
    }

    /**
     * 标志位，通过学习完成的键值来区分哪些需要重学
     * @param position 当前学习完成的键值码值
     */
    public void studyFinish(int position){
        // Arrow codes 6 to 9, and any value outside 0 to 10, match no case and leave every flag
        // unchanged, because the arrows have no flag.
        switch (position){
            case MilletKeyCode.POWER:
                isPowerRe = false;
                break;
            case MilletKeyCode.HOME:
                isHomeRe = false;
                break;
            case MilletKeyCode.BACK:
                isBackRe = false;
                break;
            case MilletKeyCode.MENU:
                isMenuRe = false;
                break;
            case MilletKeyCode.VOLUME_INCREASE:
                isVolumeInRe = false;
                break;
            case MilletKeyCode.VOLUME_DECREASE:
                isVolumeDeRe = false;
                break;
            case MilletKeyCode.OK:
                isOKRe = false;
                break;
        }
    }
}
