package com.elneria.tfzniot.ui.activity.basic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.SystemPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher splash. It stores the screen size that dialogs and popups read from the prefs
 * "screenWidth" and "screenHeight", asks for the run-time permissions, then opens HomeActivity,
 * which connects to the gateway. It does not connect itself.
 */
public class WelcomeActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int PERMISSION_REQ = 1;
    private static final long SPLASH_MS = 1500;

    private final Handler handler = new Handler();

    private final Runnable toHome = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView splash = new TextView(this);
        splash.setText(getString(R.string.app_name));
        splash.setTextSize(28);
        splash.setTextColor(Color.parseColor("#f82709"));
        splash.setBackgroundColor(Color.WHITE);
        splash.setGravity(Gravity.CENTER);
        setContentView(splash);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        SystemPreference.setInt(this, "screenWidth", dm.widthPixels);
        SystemPreference.setInt(this, "screenHeight", dm.heightPixels);

        List<String> missing = new ArrayList<String>();
        for (String p : permissions()) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            handler.postDelayed(toHome, SPLASH_MS);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQ);
        }
    }

    /**
     * Location for the Wi-Fi scan (device provisioning) and the BLE scan (robot), the microphone
     * for the voice assistant, storage for the speech files under /sdcard/BONY, the camera for
     * the gateway QR code; Android 12+ also needs the Bluetooth scan/connect grants.
     */
    private static List<String> permissions() {
        List<String> list = new ArrayList<String>();
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.RECORD_AUDIO);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= 31) {
            list.add(Manifest.permission.BLUETOOTH_SCAN);
            list.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return list;
    }

    /**
     * A refusal is not fatal: only the feature that needs the permission stops working. The
     * interface makes ActivityCompat answer here before Android 6 too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ) {
            handler.postDelayed(toHome, SPLASH_MS);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(toHome);
        super.onDestroy();
    }
}
