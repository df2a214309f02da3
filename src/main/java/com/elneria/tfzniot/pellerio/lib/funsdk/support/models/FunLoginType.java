package com.elneria.tfzniot.pellerio.lib.funsdk.support.models;

/** How FunSupport reaches devices: only local (LAN) login is used. */
public enum FunLoginType {
    LOGIN_BY_LOCAL
}
