package com.elneria.tfzniot.pellerio.lib.funsdk.support;

import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevice;

/** Device-list events of FunSupport. */
public interface OnFunDeviceListener {
    void onDeviceListChanged();

    void onDeviceStatusChanged(FunDevice funDevice);

    void onDeviceAddedSuccess();

    void onDeviceAddedFailed(Integer errCode);

    void onDeviceRemovedSuccess();

    void onDeviceRemovedFailed(Integer errCode);

    void onAPDeviceListChanged();

    /** The LAN search finished; FunSupport.getLanDeviceList() holds its result. */
    void onLanDeviceListChanged();
}
