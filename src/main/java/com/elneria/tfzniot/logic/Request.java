/*
 * Abstract base for HTTP-style requests. A subclass supplies its body through appendMainBody and
 * appendPairMainBody and sets url, type and isGet. sendRequest then queues a TaskThread on
 * HttpExecutorService with those values and this object as the callback. onSuccess only logs, so
 * subclasses override it for real handling, and onFail posts a what=0 message to the Handler with
 * wwhat in arg1. Because onSuccess(String, String) is not implemented here, each concrete subclass
 * must provide it.
 */
package com.elneria.tfzniot.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.service.HttpExecutorService;
import com.elneria.tfzniot.service.TaskThread;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.RequestException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class Request implements RequestResultCallback {

    protected Handler handler;
    protected int wwhat;
    protected String requestUniqueCode;
    protected Gson gson;
    protected String url;
    protected String type;
    protected boolean isGet;


    public Request(Handler handler, int wwhat) {
        this.handler = handler;
        this.wwhat = wwhat;
        gson = new GsonBuilder().create();
    }

    /**
     * requestUniqueCode is echoed back in the failure Bundle; with the two-argument constructor it
     * stays null.
     */
    public Request(Handler handler, int wwhat, String requestUniqueCode) {
        this(handler, wwhat);
        this.requestUniqueCode = requestUniqueCode;
    }

    /**
     * 请求成功回调函数
     */
    @Override
    public void onSuccess(final String resultStr) {
        Logg.i("this is success resultStr", resultStr);
    }

    /**
     * 请求失败回调函数（通过Handler通知）
     */
    @Override
    public void onFail(Exception e) {
        // The cast requires every exception passed in to be a RequestException; any other type
        // throws ClassCastException before the Handler is notified.
        String errorMsg = ((RequestException) e).getMsg();
        Logg.i("this is fail errorMsg", errorMsg);
        Bundle data = new Bundle();
        data.putString("errorMsg", errorMsg);
        data.putString("requestUniqueCode", requestUniqueCode);
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = wwhat;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 追加一些其他参数
     */
    protected abstract String appendMainBody();

    protected abstract List<NameValuePair> appendPairMainBody();

    /**
     * 发送请求到服务器（通过线程池）
     */
    public void sendRequest() {
        //如果网络可用，发送网络请求
        if (CommonUtil.isNetworkAvailable(BoniApplication.getInstance())) {
            // Both append methods are called here on the caller's thread, before the task is
            // queued; url, isGet and type must already be set at this point.
            HttpExecutorService.getInstance().execute(new TaskThread(appendMainBody(), appendPairMainBody(), url, isGet, this, type));
        } else {
            // With no network, failure is reported at once on the calling thread with code 16 and
            // the localized link-error text, and nothing is queued.
            onFail(new RequestException(16, BoniApplication.getInstance().getString(R.string.netLinkErrorText)));
        }
    }

}
