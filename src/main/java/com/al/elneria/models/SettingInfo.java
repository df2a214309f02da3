/*
 * Settings list item with a name, a description, an icon id, and on and edit flags.
 */
package com.al.elneria.models;

public class SettingInfo {

    public SettingInfo() {
    }

    /**
     * 设置描述
     */
    public String settingDesc;
    /**
     * 设置名称
     */
    public String settingName;
    /**
     * 是否开
     */
    public boolean isOpen;

    /**
     * 是否编辑
     */
    public boolean isEdit;

    /**
     * 图标id
     */
    public int iconId;

    /**
     * Takes the name before the description, and leaves isOpen and isEdit at their default of
     * false.
     */
    public SettingInfo(String settingName, String settingDesc, int iconId) {
        this.settingDesc = settingDesc;
        this.settingName = settingName;
        this.iconId = iconId;
    }
}
