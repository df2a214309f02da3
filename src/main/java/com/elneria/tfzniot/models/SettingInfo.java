/*
 * Holds a settings entry's name, description and icon id, with two flags that both constructors
 * leave false.
 */
package com.elneria.tfzniot.models;

public class SettingInfo {
    public String settingName;
    public String settingDesc;
    public int iconId;
    public boolean isOpen;
    public boolean isEdit;

    public SettingInfo(String settingName, String settingDesc, int iconId) {
        this.settingDesc = settingDesc;
        this.settingName = settingName;
        this.iconId = iconId;
    }

    public SettingInfo() {
    }
}
