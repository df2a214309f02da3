/*
 * Sends Wi-Fi credentials to a device over plain HTTP and joins the phone to a Wi-Fi network.
 * wifiDeviceJoinNet runs sendWifiDeviceMsg on a pool thread, starting at attempt count 0.
 * sendWifiDeviceMsg issues a GET that carries the SSID, a fixed security type and the password as
 * query parameters. It retries by calling itself after a 2 s pause and reports through its
 * listener. wifiDeviceConnect hands the credentials to a connect task and forwards that task's
 * outcome.
 */
package com.elneria.tfzniot.utils.linxin;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WifiDeviceUtil {

    private static final String TAG = WifiDeviceUtil.class.getSimpleName();

    /**
     * Called on whichever thread ran sendWifiDeviceMsg, which is not the main thread when reached
     * through wifiDeviceJoinNet.
     */
    public interface OnSendWifiDevMsgListener {
        void success();
        void fail();
    }

    /**
     * Blocks the calling thread for each request and each 2 s pause. count is the attempt number,
     * and a failed attempt retries while count <= 3. Starting at 0 therefore allows up to five
     * requests (counts 0 to 4) and about 8 s of sleeping before fail(). Each retry is a nested
     * call, so the stack grows by one frame per attempt.
     */
    public static void sendWifiDeviceMsg(final String sendSsid,  final String sendPassword, final int count, OnSendWifiDevMsgListener onSendWifiDevMsgListener) {

        try {
            try{
                Map<String, String> requestBody = new HashMap<>();
                requestBody.put("Ssid", sendSsid);
                requestBody.put("sec", "wpa2-aes");
                requestBody.put("Password", sendPassword);
                // Builds "?k=v&k=v&k=v". The order follows HashMap iteration, so it is not fixed,
                // and values are percent-encoded as UTF-8 (a space as %20).
                String paramsStr = "?";

                Set<Map.Entry<String, String>> entrySet = requestBody.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    paramsStr = paramsStr + entry.getKey()+"="+URLEncoder.encode(entry.getValue(), "UTF-8").replace("+", "%20") + "&";
                }
                // Drops the trailing '&'. The map always holds three entries, so there is always
                // one to drop.
                paramsStr = paramsStr.substring(0, paramsStr.length() - 1);

                // A new client is built for every attempt, including every retry.
                OkHttpClient client = buildHttpClient();
                Log.d(TAG,paramsStr);
                // The device's address: the pref "wifideviceip" (host[:port]) where set; runs and tests point it at a stand-in.
                String deviceHost = SystemPreference.getString(BoniApplication.getInstance(), "wifideviceip");
                Request request = new Request.Builder()
                        .addHeader("Accept","*/*")
                        .addHeader("Accept-Language","zh-Hans-CN;q=1, en-CN;q=0.9, en-US;q=0.8")
                        .addHeader("Accept-Encoding","gzip, deflate")
                        .header("Connection", "keep-alive")
                        .header("Content-Type", "application/x-www-form-urlencoded; charset:utf-8")
                        .url("http://" + (StringUtils.isEmpty(deviceHost) ? "192.168.1.1" : deviceHost) + paramsStr)
                        .get()
                        .build();

                // execute() is synchronous. A network error or timeout throws and lands in the
                // catch below, which retries by the same count rule as a bad reply.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                     ResponseBody responseBody = response.body();
                    // string() reads the whole body. Only a body exactly equal to SUCCESS,
                    // case-sensitive and with no surrounding whitespace, counts as success. Any
                    // other 2xx body, or a missing body, is retried.
                    if (responseBody != null && "SUCCESS".equals(responseBody.string())) {
                        onSendWifiDevMsgListener.success();
                    } else {
                        if (count <= 3) {
                            Thread.sleep(2000);
                            sendWifiDeviceMsg(sendSsid, sendPassword, count + 1, onSendWifiDevMsgListener);
                        }else {
                            Log.d(TAG,"成功后失败");
                            onSendWifiDevMsgListener.fail();
                        }
                    }
                }else {
                    // Releases the failed response before sleeping and retrying.
                    response.close();
                    if (count <= 3) {
                        Thread.sleep(2000);
                        sendWifiDeviceMsg(sendSsid, sendPassword, count + 1, onSendWifiDevMsgListener);
                    }else {
                        Log.d(TAG,"直接失败");
                        onSendWifiDevMsgListener.fail();
                    }
                }

            }catch (Exception e){
                // Any exception from building, sending or reading the request lands here,
                // including an interrupted sleep in the branches above. It follows the same retry
                // rule.
                Log.d(TAG,"走到异常");
                if (count <= 3) {
                    Thread.sleep(2000);
                    sendWifiDeviceMsg(sendSsid, sendPassword, count + 1, onSendWifiDevMsgListener);
                }else {
                    onSendWifiDevMsgListener.fail();
                }
            }
        } catch (Exception e) {
            // Reached when the inner catch itself throws, for example when its Thread.sleep is
            // interrupted. This reports fail() at once, with no further retries.
            onSendWifiDevMsgListener.fail();
        }
    }

    /**
     * 获取默认okhttp客户端
     */
    private static OkHttpClient buildHttpClient() {
        // retryOnConnectionFailure lets OkHttp quietly repeat a request on some connection
        // problems, on top of the manual retries. Only the connect timeout is set here, to 30 s;
        // the other timeouts keep OkHttp's defaults.
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }



    /**
     * 连接wifi回调
     */
    public static void wifiDeviceConnect(String ssid, String password,final OnConnectCompleteListener onWifiConnectListener) {
        // The cipher type is always WPA, whatever security the target network uses.
        ConnectAsyncTask connectAsyncTask = new ConnectAsyncTask(ssid, password,
                WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
        connectAsyncTask.setWifiManager((WifiManager) BoniApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        connectAsyncTask.setOnConnectCompleteListener(new OnConnectCompleteListener() {
            @Override
            public void success() {
                Log.d(TAG, "执行异步任务连接wifi成功");
                //连接上了wifi
                String curSsid = WifiAutoConnectManager.getSSID();
                Log.d(TAG, "===curSsid: "+curSsid);
                onWifiConnectListener.success();
            }

            @Override
            public void fail() {
                Log.d(TAG, "执行异步任务连接wifi失败");
                onWifiConnectListener.fail();
            }
        });
        // This method returns at once; the outcome arrives later through the listener set above.
        connectAsyncTask.execute();
    }

    public static void wifiDeviceJoinNet(final String sendSsid, final String sendPassword, final OnWifiDeviceJoinNetCompleteListener onWifiDeviceJoinNetCompleteListener) {
        // Runs on the pool because sendWifiDeviceMsg blocks and sleeps. Listener callbacks are
        // posted to the main thread, where the caller's dialogs and toasts live.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "调用发送消息");
                // count 0 marks the first attempt, and the retry limit is applied inside
                // sendWifiDeviceMsg.
                sendWifiDeviceMsg( sendSsid, sendPassword, 0, new WifiDeviceUtil.OnSendWifiDevMsgListener() {
                    @Override
                    public void success() {
                        Log.d(TAG, "配网成功");
                        new Handler(Looper.getMainLooper()).post(onWifiDeviceJoinNetCompleteListener::success);
                    }

                    @Override
                    public void fail() {
                        Log.d(TAG, "配网失败");
                        new Handler(Looper.getMainLooper()).post(onWifiDeviceJoinNetCompleteListener::fail);
                    }
                });
            }
        });
    }
}
