/*
 * Issues a GET with no body to the given URL, parses the reply into a BaiduWeatheResult and posts
 * it to the Handler under wwhat.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.models.http.BaiduWeatheResult;

import java.util.List;

import org.apache.http.NameValuePair;

public class BaiduWeatherReq extends Request {
    private static final String TAG = "BaiduWeatherReq";

    public BaiduWeatherReq(Handler handler, int wwhat, String url) {
        super(handler, wwhat);
        this.url = url;
        // Marks the request as GET, and both body builders below return null because nothing is
        // posted.
        this.isGet = true;
    }


    @Override
    public void onSuccess(String resultStr, String hostIP) {
        return;
    }


    @Override
    public void onSuccess(String resultStr) {
        super.onSuccess(resultStr);
        // An empty reply yields a null result rather than an exception, so the handler must allow
        // for a null msg.obj.
        BaiduWeatheResult res = gson.fromJson(resultStr, BaiduWeatheResult.class);
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.obj = res;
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
