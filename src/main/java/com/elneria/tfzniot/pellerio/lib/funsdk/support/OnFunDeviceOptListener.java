/*
 * Callbacks that FunSupport calls on the requesting thread, once for each live listener registered
 * with registerOnFunDeviceOptListener. They carry the login results of requestDeviceLogin, the
 * results of requestDeviceConfig, and the results of requestDeviceSetConfig, and each such request
 * reports either success or failure.
 */
package com.elneria.tfzniot.pellerio.lib.funsdk.support;

import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevice;
import com.elneria.tfzniot.pellerio.lib.sdk.struct.H264_DVR_FILE_DATA;

/** Results of operations on one device: login, config, info, options and file lists. */
public interface OnFunDeviceOptListener {
    void onDeviceLoginSuccess(FunDevice funDevice);

    void onDeviceLoginFailed(FunDevice funDevice, Integer errCode);

    /** The config is kept in the device: funDevice.checkConfig(configName) returns it. */
    void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq);

    /**
     * errCode is -100 for any config name other than Camera.Param, and FunSDK.EE_DEV_NOT_FOUND for
     * a null funDevice.
     */
    void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode);

    /**
     * Called after the written param has been stored in funDevice.
     */
    void onDeviceSetConfigSuccess(FunDevice funDevice, String configName);

    void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode);

    void onDeviceChangeInfoSuccess(FunDevice funDevice);

    void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode);

    void onDeviceOptionSuccess(FunDevice funDevice, String option);

    void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode);

    void onDeviceFileListChanged(FunDevice funDevice);

    void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas);

    void onDeviceFileListGetFailed(FunDevice funDevice);
}
