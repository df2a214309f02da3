package com.elneria.tfzniot.models;

public class NH3 {
    /**
     * Reading kept as a string. It is null until assigned.
     */
    public String value;/** @desc NH3值 */
}
