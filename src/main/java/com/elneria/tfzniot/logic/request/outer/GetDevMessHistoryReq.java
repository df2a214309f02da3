/*
 * Requests one page of monitoring records. Seven string parameters are packed into a
 * GetDevMessHistoryParam and serialized with the inherited gson. The reply is parsed into a
 * SecurityMsgResult and posted to the Handler under wwhat.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.models.http.GetDevMessHistoryParam;
import com.elneria.tfzniot.models.push.SecurityMsgResult;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Description: 获取监测记录
 */
public class GetDevMessHistoryReq extends Request {

    private String zk_id;
    private String devicetoken;
    private String password;
    private String pageNum;
    private String orderBy;
    private String mess_type;
    private String lastPageId;

    /**
     * The paging values pageNum and lastPageId are kept as strings and sent exactly as given, with
     * no parsing or range check here.
     */
    public GetDevMessHistoryReq(Handler handler, int wwhat, String zk_id, String devicetoken, String password, String pageNum, String orderBy, String mess_type, String lastPageId, String url) {
        super(handler, wwhat);
        this.url = url;
        this.zk_id = zk_id;
        this.devicetoken = devicetoken;
        this.password = password;
        this.pageNum = pageNum;
        this.orderBy = orderBy;
        this.mess_type = mess_type;
        this.lastPageId = lastPageId;
    }


    @Override
    public void onSuccess(String resultStr, String hostIP) {
    }


    @Override
    public void onSuccess(String resultStr) {
        super.onSuccess(resultStr);
        // An empty reply yields a null SecurityMsgResult in msg.obj instead of an exception.
        SecurityMsgResult res = gson.fromJson(resultStr, SecurityMsgResult.class);
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.obj = res;
        handler.sendMessage(msg);
    }

    @Override
    protected String appendMainBody() {
        // The argument order must match GetDevMessHistoryParam's constructor. All seven are
        // Strings, so a swap would still compile and send wrong fields.
        GetDevMessHistoryParam param = new GetDevMessHistoryParam(this.zk_id, this.devicetoken, this.password, this.pageNum, this.orderBy, this.mess_type, this.lastPageId);
        String json = gson.toJson(param);
        return json;
    }

    @Override
    protected List<NameValuePair> appendPairMainBody() {
        return null;
    }
}
