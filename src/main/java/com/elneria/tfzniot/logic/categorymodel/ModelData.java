package com.elneria.tfzniot.logic.categorymodel;

import java.util.ArrayList;

/** A device category and its models. */
public class ModelData {
    public String category_code;
    public String category_name;
    public int category_sort;
    public ArrayList<DevModelEle> devmodelList;
}
