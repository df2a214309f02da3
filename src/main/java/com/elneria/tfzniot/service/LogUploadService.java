package com.elneria.tfzniot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.elneria.tfzniot.logic.RequestResultCallback;
import com.elneria.tfzniot.net.PortalHttpClient;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.CrashHandler;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.SystemPreference;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the crash logs CrashHandler left in its folder, one POST of {"file_name", "model", "content"}
 * to cust/uploadLog.do (Constants.UPLOAD_LOG_URL, or on the pref "serverip") each, deleting each log once the
 * server took it. A log that fails stays for the next start. Stops itself when the folder is done.
 */
public class LogUploadService extends Service {
    private static final String TAG = "LogUploadService";

    private Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a pass is running is folded into that pass.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread("log-upload") {
                @Override
                public void run() {
                    uploadAll();
                    stopSelf();
                }
            };
            worker.start();
        }
        return START_NOT_STICKY;
    }

    /** Uploads every file in the log folder; returns how many were uploaded and deleted. */
    int uploadAll() {
        File[] logs = CrashHandler.getLogDir(this).listFiles();
        int done = 0;
        if (logs == null) {
            return done;
        }
        // This runs at start, before HomeActivity points BASE_URL at the pref "serverip"; so it reads the pref too.
        String serverIp = SystemPreference.getString(this, "serverip");
        String url = TextUtils.isEmpty(serverIp) ? Constants.UPLOAD_LOG_URL
                : "http://" + serverIp + ":8989/elneria/cust/uploadLog.do";
        for (File log : logs) {
            if (log.isFile() && upload(log, url) && log.delete()) {
                done++;
            }
        }
        return done;
    }

    private boolean upload(File log, String url) {
        final boolean[] ok = {false};
        try {
            JSONObject body = new JSONObject();
            body.put("file_name", log.getName());
            body.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            body.put("content", read(log));
            // callAction runs the call on this thread and reports before it returns.
            PortalHttpClient.getInstance().callAction(body.toString(), null, url, false,
                    new RequestResultCallback() {
                        @Override
                        public void onSuccess(String resultStr) {
                            ok[0] = true;
                        }

                        @Override
                        public void onSuccess(String resultStr, String hostIP) {
                            ok[0] = true;
                        }

                        @Override
                        public void onFail(Exception e) {
                            Logg.e(TAG, "upload of " + log.getName() + " failed: " + e.getMessage());
                        }
                    }, null);
        } catch (Exception e) {
            Logg.e(TAG, "could not upload " + log.getName(), e);
        }
        return ok[0];
    }

    private static String read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
