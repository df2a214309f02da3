package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activity.control.ControlLogic;
import com.elneria.tfzniot.ui.activity.basic.WelcomeActivity;
import com.elneria.tfzniot.utils.SystemPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;
import standin.gateway.GatewayServer;

/** Runs the app as its user does: the stand-ins on 127.0.0.1, the launcher, the screens' visible texts. */
public final class AppRun {
    public static GatewayServer gateway;
    public static CloudServer cloud;

    private AppRun() {
    }

    /** Starts the gateway and cloud stand-ins at the app's ports and points the app's settings at them. */
    public static void standIns() throws Exception {
        gateway = new GatewayServer();
        gateway.start(GatewayServer.DEFAULT_PORT);
        cloud = new CloudServer();
        cloud.start(8989, 3345, "127.0.0.1", GatewayServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        SystemPreference.setString(app, "serverip", "127.0.0.1");
        SystemPreference.setString(app, "broadcastip", "127.0.0.1");
        retrofitAsOnAndroid();
        freshDatabase();
    }

    public static void stop() {
        if (ControlService.instance != null) {
            ControlService.instance.keepAliveSocket_close();
            ControlService.instance = null;
        }
        ControlLogic.instance = null;
        if (SocketClient.socket != null) {
            SocketClient.socket.close();
            SocketClient.socket = null;
        }
        if (gateway != null) {
            gateway.stop();
        }
        if (cloud != null) {
            cloud.stop();
        }
    }

    /** The launcher, as the app starts: WelcomeActivity, then the HomeActivity it hands on to. */
    public static HomeActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** Runs the main looper until check holds, with short real pauses for the app's own threads; bounded. */
    public static boolean waitFor(Callable<Boolean> check, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (check.call()) {
                return true;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return check.call();
    }

    /** The texts a user sees in the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts a user sees in a dialog. */
    public static List<String> dialogTexts(android.app.Dialog dialog) {
        List<String> out = new ArrayList<String>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Creates a service the app has started, as Android would (Robolectric only records startService). */
    public static <T extends Service> T service(Class<T> cls) {
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
            }
        }
        throw new IllegalStateException(cls.getSimpleName() + " was not started");
    }

    /** Clicks the first visible view under root that shows text (a button, a list row's label). */
    public static boolean click(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The dialog on screen now, or null. */
    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The first run on the LAN: the launcher, then "连接" in the new-gateway dialog, until the session key is held. */
    public static HomeActivity startConnected() throws Exception {
        HomeActivity home = start();
        if (!waitFor(() -> shownDialog() != null && dialogTexts(shownDialog()).contains("发现新的中控主机，是否接入"), 5000)
                || !click(shownDialog().getWindow().getDecorView(), "连接")
                || !waitFor(() -> BoniApplication.getInstance().isGettedDamKey, 5000)) {
            throw new IllegalStateException("not connected");
        }
        return home;
    }

    /**
     * Host fix: Retrofit picks its platform once, from java.vm.name; on Android ("Dalvik") it calls back on the
     * main thread, on a JVM on OkHttp's thread. This makes it pick Android, as the app runs there.
     */
    private static void retrofitAsOnAndroid() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppRun.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Each test is a fresh install: DBManager keeps its database helper in a static field, made on the first
     * test's application; this drops it so the app opens the database of the application now running.
     */
    private static void freshDatabase() throws ReflectiveOperationException {
        java.lang.reflect.Field f = com.elneria.tfzniot.utils.db.DBManager.class.getDeclaredField("dbManager");
        f.setAccessible(true);
        f.set(null, null);
    }
}
