package com.elneria.tfzniot.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

/** Toasts, dialogs, network state and process helpers shared by the screens. */
public class CommonUtil {

    /** A short toast whose text is drawn in the given colour. */
    public static void showToast(Context context, String msg, int color) {
        SpannableString text = new SpannableString(msg == null ? "" : msg);
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows view in an untitled dialog of width x height pixels that a touch outside does not close. */
    public static Dialog showDialog(Activity activity, View view, int width, int height) {
        Dialog dialog = newDialog(activity);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** Shows view in an untitled dialog as wide as the screen and height pixels high, placed by the Gravity flags. */
    public static Dialog showFullScreenDialog(Activity activity, View view, int height, int gravity) {
        Dialog dialog = newDialog(activity);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        window.setGravity(gravity);
        dialog.show();
        return dialog;
    }

    private static Dialog newDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Dark status bar icons on a light status bar (Android 6 and later; no effect before). */
    public static void statusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusHeight(Activity activity) {
        return StatusBarUtil.getStatusBarHeight(activity);
    }

    /** The phone's Wi-Fi IPv4 address as "a.b.c.d", or null without one. */
    public static String getIp(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        // WifiInfo holds the address with the first octet in the low byte.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    /** "192.168.1.10" gives "c0a8010a": each octet as two lowercase hex digits. */
    public static String ipToHexString(String ip) {
        StringBuilder sb = new StringBuilder(8);
        for (String part : ip.trim().split("\\.")) {
            sb.append(String.format("%02x", Integer.parseInt(part) & 0xff));
        }
        return sb.toString();
    }

    /** Finishes every tracked activity and the given one, then ends the process. */
    public static void systemExit(Activity activity) {
        Constants constants = Constants.getInstance();
        for (Activity act : new ArrayList<Activity>(constants.activityList)) {
            act.finish();
        }
        constants.activityList.clear();
        constants.activityNameList.clear();
        activity.finish();
        killProcess();
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }
}
