package com.elneria.tfzniot.models;

public class Elec {
    /**
     * Meter base reading as a double. It is 0.0 until assigned.
     */
    public double value;/** @desc 表底数 */
}
