/*
 * Fetches plain text by GET and passes the raw reply string to the Handler without parsing it.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.utils.Logg;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetJokeReq extends Request {
    private static final String TAG = "GetJokeReq";
    public GetJokeReq(Handler handler, int wwhat, String url) {
        super(handler, wwhat);
        this.url = url;
        this.isGet = true;
        // Sets the inherited type to text/plain. onSuccess below forwards the reply as a String
        // rather than mapping it through gson.
        type = "text/plain";
    }


    @Override
    public void onSuccess(String resultStr, String hostIP) {
    }


    @Override
    public void onSuccess(String resultStr) {
        super.onSuccess(resultStr);
        Logg.d(TAG, resultStr);
        Message msg = Message.obtain();
        msg.what = wwhat;
        // msg.obj holds the unparsed text, so the receiver must cast it to String.
        msg.obj = resultStr;
        handler.sendMessage(msg);
    }

    @Override
    protected List<NameValuePair> appendPairMainBody() {
        return null;
    }

    @Override
    protected String appendMainBody() {
        return null;
    }
}
