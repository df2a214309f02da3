/*
 * Uploads an UploadConfigInfo as a JSON body and posts the parsed UploadConfigResult to the
 * handler, with what set to wwhat. The two-argument callback and the name-value body are unused;
 * the request works through appendMainBody and onSuccess(String).
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.models.http.param.UploadConfigInfo;
import com.elneria.tfzniot.models.http.param.UploadConfigResult;
import com.elneria.tfzniot.utils.Logg;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveManyReq extends Request {

    private UploadConfigInfo param;

    public SaveManyReq(Handler handler, int wwhat, UploadConfigInfo param, String url) {
        super(handler, wwhat);
        this.url = url;
        this.param = param;
    }


    @Override
    public void onSuccess(String resultStr, String hostIP) {

    }

    @Override
    public void onSuccess(String resultStr) {
        super.onSuccess(resultStr);
        Logg.e("SPOON", "AAAA = " + resultStr);
        // A null reply string gives a null result, which is still posted as msg.obj.
        UploadConfigResult result = gson.fromJson(resultStr, UploadConfigResult.class);
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    protected String appendMainBody() {
        JSONObject paramJson = null;
        try {
            // The Gson output is parsed into a JSONObject and printed again, so the body sent is
            // org.json's rendering of the same fields, and it is logged in full.
            paramJson = new JSONObject(gson.toJson(param));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logg.e("SPOON", paramJson.toString());
        return paramJson.toString();
    }

    @Override
    protected List<NameValuePair> appendPairMainBody() {
        return null;
    }
}
