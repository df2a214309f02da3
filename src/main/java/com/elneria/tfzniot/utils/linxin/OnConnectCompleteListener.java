/*
 * Two-method callback: the implementer learns an outcome through success() or fail(), neither
 * carrying data.
 */
package com.elneria.tfzniot.utils.linxin;

public interface OnConnectCompleteListener {
    void success();
    void fail();
}
