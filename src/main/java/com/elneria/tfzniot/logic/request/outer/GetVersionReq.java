/*
 * Posts last_versioncode, clienttype and factory as JSON, then parses the reply into VersionInfo
 * and posts it to the Handler under wwhat.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.models.http.VersionInfo;
import com.elneria.tfzniot.utils.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 检查版本
 */
public class GetVersionReq extends Request {

    private String last_versioncode;
    private String clienttype;
    private String factory;

    public GetVersionReq(Handler handler, int wwhat, String last_versioncode, String clienttype, String factory, String url) {
        super(handler, wwhat);
        this.url = url;
        this.last_versioncode = last_versioncode;
        this.clienttype = clienttype;
        this.factory = factory;
    }


    @Override
    public void onSuccess(String resultStr, String hostIP) {
    }


    @Override
    public void onSuccess(String resultStr) {
        super.onSuccess(resultStr);

        // Removes an empty-string data entry before parsing, so {"code":0,"data":"","msg":"x"}
        // becomes {"code":0,"msg":"x"} and gson sees no data field. Only the form followed by a
        // comma is matched, so "data":"" as the last key stays in place.
        if(!StringUtils.isEmpty(resultStr) && resultStr.contains("\"data\":\"\",")){
            resultStr = resultStr.replace("\"data\":\"\",", "");
        }
        VersionInfo res = gson.fromJson(resultStr, VersionInfo.class);
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.obj = res;
        handler.sendMessage(msg);
    }

    @Override
    protected String appendMainBody() {
        // A null argument makes Android's JSONObject drop that key, so the body holds only the
        // non-null values.
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("last_versioncode", this.last_versioncode);
            paramJson.put("clienttype", this.clienttype);
            paramJson.put("factory", this.factory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramJson.toString();
    }

    @Override
    protected List<NameValuePair> appendPairMainBody() {
        return null;
    }
}
