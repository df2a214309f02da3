/*
 * Tracks which of seven box-remote keys are waiting to be re-learned. reStudy raises every flag,
 * studyFinish clears the flag for one key code, and reCover clears them all. Unlike the
 * air-conditioner version, there is no map for custom keys, so only these seven keys can be
 * tracked.
 */
package com.al.elneria.models;

/**
 * 米速盒重学习定义实体
 */
public class MilletReStudyFlag {
    /**
     * 电源键
     */
    public boolean isPowerRe;

    /**
     * 音量+
     */
    public boolean isVolumeInRe;

    /**
     * 音量-
     */
    public boolean isVolumeDeRe;

    /**
     * 返回键
     */
    public boolean isBackRe;

    /**
     * 主页键
     */
    public boolean isHomeRe;

    /**
     * 菜单键
     */
    public boolean isMenuRe;

    /**
     * OK键
     */
    public boolean isOKRe;

    /**
     * Marks all seven keys for re-learning at once; each key is then cleared one at a time through
     * studyFinish.
     */
    public void reStudy() {
        isPowerRe = true;
        isVolumeInRe = true;
        isVolumeDeRe = true;
        isBackRe = true;
        isHomeRe = true;
        isMenuRe = true;
        isOKRe = true;
    }

    public void reCover() {
        isPowerRe = false;
        isVolumeInRe = false;
        isVolumeDeRe = false;
        isBackRe = false;
        isHomeRe = false;
        isMenuRe = false;
        isOKRe = false;
    }

    /**
     * The arrow keys 6 to 9 and any unknown code fall to default and change nothing, because they
     * have no flag. For example, studyFinish(10) clears isOKRe, while studyFinish(7) leaves every
     * flag as it was.
     */
    public void studyFinish(int keyCode) {
        switch (keyCode) {
            case MilletKeyCode.POWER: {
                isPowerRe = false;
                break;
            }
            case MilletKeyCode.VOLUME_INCREASE: {
                isVolumeInRe = false;
                break;
            }
            case MilletKeyCode.VOLUME_DECREASE: {
                isVolumeDeRe = false;
                break;
            }
            case MilletKeyCode.OK: {
                isOKRe = false;
                break;
            }
            case MilletKeyCode.BACK: {
                isBackRe = false;
                break;
            }
            case MilletKeyCode.HOME: {
                isHomeRe = false;
                break;
            }
            case MilletKeyCode.MENU: {
                isMenuRe = false;
                break;
            }
            default:
                break;
        }
    }

}
