/*
 * Posts zk_id in a one-field JSON body, parses the reply into a DonwloadConfigInfo and posts that
 * to the Handler under wwhat.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.models.http.DonwloadConfigInfo;
import com.elneria.tfzniot.utils.Logg;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Description: 获取映射表
 */
public class GetTableByKeyReq extends Request {

    private String zk_id;

    public GetTableByKeyReq(Handler handler, int wwhat, String zk_id, String url) {
        super(handler, wwhat);
        this.url = url;
        this.zk_id = zk_id;
    }


    @Override
    public void onSuccess(String resultStr, String hostIP) {
    }


    @Override
    public void onSuccess(String resultStr) {
        super.onSuccess(resultStr);
        Logg.e("SPOON", "AAAA = " + resultStr);
        // An empty reply gives a null DonwloadConfigInfo, which the receiving handler has to
        // tolerate.
        DonwloadConfigInfo res = gson.fromJson(resultStr, DonwloadConfigInfo.class);
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.obj = res;
        handler.sendMessage(msg);
    }

    @Override
    protected String appendMainBody() {
        // The body is assembled by hand. For example, zk_id 123 gives {"zk_id":"123"}, and a null
        // zk_id becomes the text null inside the quotes.
        StringBuilder postSb = new StringBuilder();
        postSb.append("{\"zk_id\":\"");
        postSb.append(zk_id);
        postSb.append("\"}");
        return postSb.toString();
    }

    @Override
    protected List<NameValuePair> appendPairMainBody() {
        return null;
    }
}
