/*
 * Callback with a data-free success() and fail() for reporting one outcome.
 */
package com.elneria.tfzniot.utils.linxin;

public interface OnWifiDeviceJoinNetCompleteListener {
    void success();
    void fail();
}
