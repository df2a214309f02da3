package com.elneria.tfzniot.utils.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.elneria.tfzniot.models.http.UpgradeInfo;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;

/**
 * Reads the installed version and offers a newer one. The download itself is left to the
 * browser or download manager through an ACTION_VIEW intent on the package URL.
 */
public class AutoUpdate {
    private static final String TAG = "AutoUpdate";

    public String versionName;
    public int versionCode;

    private final Context context;
    private final Handler handler;

    /** context must be an Activity for the dialog; handler is the thread the dialog is shown on. */
    public AutoUpdate(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Fills versionName and versionCode from the installed package. */
    public void getCurrentVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logg.e(TAG, "package info: " + e);
        }
    }

    /**
     * When hasNew, asks whether to download info's package. A forced update cannot be dismissed;
     * otherwise the user may postpone it or ignore this version (stored as the pref "ignore").
     */
    public void update(boolean hasNew, final boolean forced, final UpgradeInfo info) {
        if (!hasNew || info == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(forced, info);
            }
        });
    }

    private void showDialog(boolean forced, final UpgradeInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (info.versionnumber == null ? "" : info.versionnumber))
                .setMessage(info.remark)
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(info);
                    }
                });
        if (!forced) {
            builder.setNegativeButton("以后再说", null)
                    .setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SystemPreference.setString(context, "ignore", info.versioncode);
                        }
                    });
        }
        builder.show();
    }

    private void download(UpgradeInfo info) {
        String url = StringUtils.isEmpty(info.url) ? Constants.getInstance().apkUrl : info.url;
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logg.e(TAG, "no app to open " + url + ": " + e);
        }
    }
}
