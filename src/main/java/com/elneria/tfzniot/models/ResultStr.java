/*
 * Holds a result string and its code, both null until assigned.
 */
package com.elneria.tfzniot.models;

public class ResultStr {
    public String result;
    public String resultCode;
}
