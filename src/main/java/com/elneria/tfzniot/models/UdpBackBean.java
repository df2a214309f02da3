package com.elneria.tfzniot.models;

import java.util.HashMap;
import java.util.Map;

/** Outcome of an IR/Wi-Fi device exchange: a result code, a message and the parsed values. */
public class UdpBackBean {
    public String resultCode;
    public String resultMess;
    public Map<String, Object> resultMap = new HashMap<String, Object>();

    public UdpBackBean() {
    }

    public UdpBackBean(String resultCode, String resultMess) {
        this.resultCode = resultCode;
        this.resultMess = resultMess;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
