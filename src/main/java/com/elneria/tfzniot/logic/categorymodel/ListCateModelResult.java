package com.elneria.tfzniot.logic.categorymodel;

import java.util.ArrayList;

/** The catalogue: its version and the categories with their models. */
public class ListCateModelResult {
    public String code;
    public int versionNum;
    public ArrayList<ModelData> data;
}
