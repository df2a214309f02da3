package com.elneria.tfzniot.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/** Icon lookup by name, the device id sent to the cloud, IP and date checks. */
public class ToolUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static String deviceId;

    /** The R.drawable id named name (as stored in the DB), or 0 when there is none. */
    public static int getDrawableIdByName(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        try {
            return Class.forName("com.elneria.tfzniot.R$drawable").getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A 32-hex-char id for this device, the cloud "devicetoken": a hash of the build and ANDROID_ID,
     * the same on every run. Without an application context it falls back to a random id kept for the process.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            String androidId = null;
            Context app = currentApplication();
            if (app != null) {
                androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String seed = Build.BRAND + Build.MODEL + Build.FINGERPRINT
                    + (androidId != null ? androidId : UUID.randomUUID().toString());
            deviceId = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
        }
        return deviceId;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** True for a dotted IPv4 address with four octets 0-255 without leading zeros. */
    public static boolean isLegalIP(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /** Whole days from begin to end, both "yyyy-MM-dd"; -1 when either does not parse. */
    public static int getDaySub(String begin, String end) {
        if (begin == null || end == null) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long ms = format.parse(end).getTime() - format.parse(begin).getTime();
            return (int) (ms / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            return -1;
        }
    }
}
