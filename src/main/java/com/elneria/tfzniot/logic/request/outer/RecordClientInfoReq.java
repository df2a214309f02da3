/*
 * Sends a client's registration details as a JSON body and passes the parsed reply to the handler.
 * appendMainBody serializes the six stored fields through RecordClientInfoParam. onSuccess(String)
 * parses the reply into a RecordClientResult and posts it as msg.obj, with what set to wwhat.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.models.http.RecordClientInfoParam;
import com.elneria.tfzniot.models.http.RecordClientResult;
import com.elneria.tfzniot.utils.Logg;

import java.util.List;

import org.apache.http.NameValuePair;

public class RecordClientInfoReq extends Request
{
    private String zk_id;
    private String devicetoken;
    private String password;
    private String pushToken;
    private String clienttype;
    private String factory;

    public RecordClientInfoReq(Handler handler, int wwhat, String zk_id, String devicetoken, String password, String pushToken, String clienttype, String factory, String url)
    {
        super(handler, wwhat);
        this.url = url;
        this.zk_id = zk_id;
        this.devicetoken = devicetoken;
        this.password = password;
        this.pushToken = pushToken;
        this.clienttype = clienttype;
        this.factory = factory;
    }

    /**
     * Left empty; this request reacts only in onSuccess(String).
     */
    @Override
    public void onSuccess(String resultStr, String hostIP)
    {

    }

    @Override
    public void onSuccess(String resultStr)
    {
        super.onSuccess(resultStr);
        Logg.e("SPOON", "AAAA = " + resultStr);
        // Gson returns null for a null string, so the handler can receive a null obj.
        RecordClientResult result = gson.fromJson(resultStr, RecordClientResult.class);
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    protected String appendMainBody()
    {
        RecordClientInfoParam param = new RecordClientInfoParam(zk_id, devicetoken, password, pushToken, clienttype, factory);
        String json = gson.toJson(param);
        // the body carries the password and tokens, so only its size is logged
        Logg.e("SPOON", "json length = " + json.length());
        return json;
    }

    @Override
    protected List<NameValuePair> appendPairMainBody()
    {
        return null;
    }
}
