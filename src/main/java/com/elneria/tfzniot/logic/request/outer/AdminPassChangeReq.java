/*
 * Posts the zk_id, the old password and the new password as a JSON body. It parses the reply into
 * a ModifyPwdResult and sends it to the caller's Handler in a message whose what is wwhat. The
 * three values are fixed at construction, and the body is built from them when appendMainBody
 * runs.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.logic.Request;
import com.elneria.tfzniot.models.http.ModifyPwdResult;
import com.elneria.tfzniot.utils.Logg;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 管理员密码修改
 */
public class AdminPassChangeReq extends Request {

    private String zk_id;
    private String old_pass;
    private String new_pass;

    public AdminPassChangeReq(Handler handler, int wwhat, String zk_id, String old_pass, String new_pass, String url) {
        super(handler, wwhat);
        this.url = url;
        this.zk_id = zk_id;
        this.old_pass = old_pass;
        this.new_pass = new_pass;
    }


    @Override
    public void onSuccess(String resultStr, String hostIP) {
    }


    @Override
    public void onSuccess(String resultStr) {
        super.onSuccess(resultStr);
        Logg.e("SPOON", "AAAA = " + resultStr);
        // Gson returns null for an empty reply, so msg.obj can be null, while malformed JSON
        // throws before any message is sent.
        ModifyPwdResult res = gson.fromJson(resultStr, ModifyPwdResult.class);
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.obj = res;
        handler.sendMessage(msg);
    }

    @Override
    protected String appendMainBody() {
        // Android's JSONObject removes a key whose value is null, so a null argument leaves that
        // field out of the body rather than sending null.
        JSONObject param = new JSONObject();
        try {
            param.put("zk_id", this.zk_id);
            param.put("old_pass", this.old_pass);
            param.put("new_pass", this.new_pass);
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
