package com.elneria.tfzniot.models;

/**
 * 功能:H2S
 */
public class H2S {
    /**
     * Reading kept as a string. It is null until assigned.
     */
    public String value;/** @desc H2S值 */
}
