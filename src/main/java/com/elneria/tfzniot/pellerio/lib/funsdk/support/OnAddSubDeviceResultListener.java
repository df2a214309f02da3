package com.elneria.tfzniot.pellerio.lib.funsdk.support;

import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevice;
import com.lib.MsgContent;

/** Result of adding a sub-device to a device. */
public interface OnAddSubDeviceResultListener {
    void onAddSubDeviceSuccess(FunDevice funDevice, MsgContent msgContent);

    void onAddSubDeviceFailed(FunDevice funDevice, MsgContent msgContent);
}
