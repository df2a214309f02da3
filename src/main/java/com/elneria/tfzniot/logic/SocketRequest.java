/*
 * Abstract base for socket requests. A subclass builds its packet in appendPackBody, and
 * sendRequest queues a SocketTaskThread on NetExecutorService with that packet, the host and both
 * ports, using this object as the callback. The two-argument onSuccess only logs, and
 * onSuccess(String) is left to subclasses. Failures reach the Handler as a what=0 message with
 * wwhat in arg1.
 */
package com.elneria.tfzniot.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.service.NetExecutorService;
import com.elneria.tfzniot.service.SocketTaskThread;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.RequestException;
import com.elneria.tfzniot.utils.ZK;

public abstract class SocketRequest implements RequestResultCallback {

    protected Handler handler;
    protected int wwhat;

    protected String host;
    protected int sendport;
    protected int localport;
    protected ZK zk;

    public SocketRequest(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        this.handler = handler;
        this.wwhat = wwhat;
        this.host = host;
        this.sendport = sendport;
        this.localport = localport;
        this.zk = zk;
    }

    @Override
    public void onSuccess(String resultStr, String hostIP) {
        Logg.e("this is success resultStr", resultStr);

    }

    @Override
    public void onFail(Exception e) {
        // Unlike Request.onFail, any Exception type is accepted here; its getMessage text is what
        // the Bundle carries.
        String errorMsg = e.getMessage();
        Logg.i("this is fail errorMsg", errorMsg);
        Bundle data = new Bundle();
        data.putString("errorMsg", errorMsg);
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = wwhat;
        try {
            if (e instanceof RequestException) {
                // arg2 carries the RequestException code, such as 16 when there is no network; for
                // other exception types it stays at its default from obtainMessage.
                msg.arg2 = ((RequestException) e).getCode();
            }
        }catch (Exception e1) {

        }
        msg.setData(data);
        handler.sendMessage(msg);
    }

    protected abstract byte[] appendPackBody();

    /**
     * 发送请求到服务器（通过线程池）
     */
    public void sendRequest() {
        if (CommonUtil.isNetworkAvailable(BoniApplication.getInstance())) {
            // appendPackBody runs on the caller's thread, so the packet is fully built before the
            // task is queued.
            NetExecutorService.getInstance().execute(new SocketTaskThread(appendPackBody(), host, sendport, localport, this));
        } else {
            onFail(new RequestException(16, BoniApplication.getInstance().getString(R.string.netLinkErrorText)));
        }
    }
}
