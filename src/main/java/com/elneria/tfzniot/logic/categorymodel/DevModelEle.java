/*
 * Carries one device model of the catalogue, as listed in ModelData.devmodelList, with the
 * catalogue's fields plus a selection flag.
 */
package com.elneria.tfzniot.logic.categorymodel;

/** A device model of the catalogue; isChoose marks the one picked in AddDevActivity. */
public class DevModelEle {
    public String server_id;
    public String category_code;
    public String device_code;
    public String device_type;
    public String device_name;
    public String device_icon;
    public String control_model;
    public int device_order;
    public boolean isChoose;

    /**
     * Takes every catalogue field in declaration order; isChoose is not among them, so every newly
     * built model starts unchosen.
     */
    public DevModelEle(String server_id, String category_code, String device_code, String device_type,
                       String device_name, String device_icon, String control_model, int device_order) {
        this.server_id = server_id;
        this.category_code = category_code;
        this.device_code = device_code;
        this.device_type = device_type;
        this.device_name = device_name;
        this.device_icon = device_icon;
        this.control_model = control_model;
        this.device_order = device_order;
    }
}
