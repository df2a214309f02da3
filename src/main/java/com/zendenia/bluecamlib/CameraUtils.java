/*
 * Turns a numeric camera connection status into display text by reading a string resource through
 * the given Context, with no state of its own.
 */
package com.zendenia.bluecamlib;

import android.content.Context;

import com.elneria.tfzniot.R;

public class CameraUtils {
    /**
     * Each listed code picks its own resource: 0 gives connecting, 9 offline, 10 connect timeout,
     * 11 disconnect, 101 connect failed, 100 online, 5 invalid id and 1 user password error. Any
     * other value, such as 42, falls to the else branch and also shows the connecting text.
     * mContext must be non-null, because getResources is called on it in every branch.
     */
    public static String getOnlineStatusString(int status, Context mContext) {
        String onLineMsg;
        if(status == 0){
            onLineMsg = mContext.getResources().getString(R.string.camera_status_connecting);
        }else if(status == 9){
            onLineMsg = mContext.getResources().getString(R.string.camera_status_offline);
        }else if(status == 10){
            onLineMsg = mContext.getResources().getString(R.string.camera_status_connect_timeout);
        }else if(status == 11){
            onLineMsg = mContext.getResources().getString(R.string.camera_status_disconnect);
        }else if(status == 101){
            onLineMsg = mContext.getResources().getString(R.string.camera_status_connect_failed);
        }else if(status ==100){
            onLineMsg = mContext.getResources().getString(R.string.camera_status_online);
        }else if(status ==5){
            onLineMsg = mContext.getResources().getString(R.string.camera_status_invalid_id);
        }else if(status ==1){
            onLineMsg = mContext.getResources().getString(R.string.camera_status_user_pwd_err);
        }else{
            onLineMsg = mContext.getResources().getString(R.string.camera_status_connecting);
        }
        return onLineMsg;
    }
}
