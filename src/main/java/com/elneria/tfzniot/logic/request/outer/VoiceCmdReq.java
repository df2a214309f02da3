/*
 * Sends a VoiceData as a JSON body and hands the FuncData parsed from the reply to the handler. On
 * success the message carries what wwhat and the result as obj. Any exception in that step is
 * turned into an onFail call with a RequestException built from code 0 and the exception's text.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.RequestException;
import com.elneria.tfzniot.vr.FuncData;
import com.elneria.tfzniot.vr.VoiceData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCmdReq extends Request {

    private VoiceData param;

    public VoiceCmdReq(Handler handler, int wwhat, VoiceData param, String url) {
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
        // If parsing throws, the failure goes to onFail (what 0, arg1 wwhat).
        try {
            // The try also spans building and sending the message, so an exception from
            // sendMessage also ends in onFail.
            FuncData result = gson.fromJson(resultStr, FuncData.class);
            Message msg = Message.obtain();
            msg.what = wwhat;
            msg.obj = result;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            onFail(new RequestException(0, e.toString()));
        }
    }

    @Override
    protected String appendMainBody() {
        JSONObject paramJson = null;
        try {
            // Round-trips the Gson output through JSONObject before it is logged and returned as
            // the body.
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
