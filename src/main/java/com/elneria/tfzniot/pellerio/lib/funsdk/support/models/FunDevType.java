package com.elneria.tfzniot.pellerio.lib.funsdk.support.models;

/** Kind of an XM device. */
public enum FunDevType {
    EE_DEV_NORMAL_MONITOR
}
