/*
 * Server reply made of two strings, a result code and the result text. Both are null until filled
 * in.
 */
package com.al.elneria.models;

/**
 * 服务器返回结果实体
 */
public class ResultStr {
    public ResultStr() {
    }

    public String resultCode;
    public String result;
}
