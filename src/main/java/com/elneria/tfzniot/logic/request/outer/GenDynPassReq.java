/*
 * Posts the zk_id, devicetoken and password as JSON, parses the reply into a GenDynPassResult and
 * sends it to the Handler with what set to wwhat.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.models.http.param.GenDynPassResult;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 动态密码请求
 */
public class GenDynPassReq extends Request {

    private String zk_id;
    private String devicetoken;
    private String password;

    public GenDynPassReq(Handler handler, int wwhat, String zk_id, String devicetoken, String password, String url) {
        super(handler, wwhat);
        this.url = url;
        this.zk_id = zk_id;
        this.devicetoken = devicetoken;
        this.password = password;
    }


    @Override
    public void onSuccess(String resultStr, String hostIP) {
    }


    @Override
    public void onSuccess(String resultStr) {
        super.onSuccess(resultStr);
        // An empty reply gives a null result object, while invalid JSON throws, and in that case
        // no message is sent.
        GenDynPassResult res = gson.fromJson(resultStr, GenDynPassResult.class);
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.obj = res;
        handler.sendMessage(msg);
    }

    @Override
    protected String appendMainBody() {
        // The keys are fixed literals and the values are strings. A null value drops its key
        // instead of writing null, so only non-null fields reach the server.
        JSONObject param = new JSONObject();
        try {
            param.put("zk_id", this.zk_id);
            param.put("devicetoken", this.devicetoken);
            param.put("password", this.password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param.toString();
    }

    @Override
    protected List<NameValuePair> appendPairMainBody() {
        return null;
    }
}
