package com.elneria.tfzniot.logic.categorymodel;

/** Request body: the catalogue version held locally and the factory tag. */
public class ListCateModelParam {
    private String versionNum;
    private String factory;

    public ListCateModelParam(String versionNum, String factory) {
        this.versionNum = versionNum;
        this.factory = factory;
    }
}
