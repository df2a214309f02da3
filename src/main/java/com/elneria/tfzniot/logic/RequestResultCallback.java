/*
 * Callback contract for a request: success returns the result text, optionally with the host IP it
 * came from; failure passes an Exception.
 */
package com.elneria.tfzniot.logic;

public interface RequestResultCallback{

    void onSuccess(String resultStr);

    void onSuccess(String resultStr, String hostIP);

    void onFail(Exception e);

}
