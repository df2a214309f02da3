package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activity.control.ControlLogic;
import com.elneria.tfzniot.ui.activity.basic.WelcomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;
import standin.gateway.GatewayServer;

/** Runs the app as its user does: the stand-ins on 127.0.0.1, the launcher, the screens' visible texts. */
public final class AppRun {
    public static GatewayServer gateway;
    public static CloudServer cloud;
    private static org.robolectric.android.controller.ActivityController<HomeActivity> home;

    private AppRun() {
    }

    /** Starts the gateway and cloud stand-ins at the app's ports and points the app's settings at them. */
    public static void standIns() throws Exception {
        leftOver = appThreads();
        // A fresh install per run: the app's DBManager and Constants outlive a test in Robolectric's sandbox.
        ReflectionHelpers.setStaticField(DBManager.class, "dbManager", null);
        ReflectionHelpers.setStaticField(Constants.class, "instance", null);
        Constants.NET_HOST = "api.example";
        Constants.BASE_URL = "http://" + Constants.NET_HOST + ":8989/elneria/";
        Constants.updateUrls();
        gateway = new GatewayServer();
        gateway.start(GatewayServer.DEFAULT_PORT);
        cloud = new CloudServer();
        cloud.start(8989, 3345, "127.0.0.1", GatewayServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        SystemPreference.setString(app, "serverip", "127.0.0.1");
        SystemPreference.setString(app, "broadcastip", "127.0.0.1");
        retrofitAsOnAndroid();
    }

    public static void stop() {
        // The started Home ends as on a device (its timers and receivers go), so it can't reach into the next run.
        if (home != null) {
            try {
                home.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the test
            }
            home = null;
        }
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
        // The run's own threads end with it (a learn read listens up to 20 s), so none takes or closes the next run's socket.
        long end = System.currentTimeMillis() + 25000;
        while (!leftOver.containsAll(appThreads()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (SocketClient.socket != null) {
            SocketClient.socket.close();
            SocketClient.socket = null;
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
        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        return home.get();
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

    /** The texts a user sees under root (a pop-up's content, a list row). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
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
        connect();
        return home;
    }

    /** Answers "连接" in the new-gateway dialog of a first start and waits for the session key. */
    public static void connect() throws Exception {
        if (!waitFor(() -> shownDialog() != null && dialogTexts(shownDialog()).contains("发现新的中控主机，是否接入"), 15000)
                || !click(shownDialog().getWindow().getDecorView(), "连接")
                || !waitFor(() -> BoniApplication.getInstance().isGettedDamKey, 15000)) {
            throw new IllegalStateException("not connected");
        }
    }

    /** A handler on the main looper that keeps a copy of each message a request reports to it. */
    public static final class Inbox extends Handler {
        public final List<Message> got = new ArrayList<Message>();

        public Inbox() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            got.add(Message.obtain(msg));
        }

        /** Waits (bounded) for the next message after the ones already taken; null if none came. */
        public Message next(long timeoutMs) throws Exception {
            final int n = taken;
            if (!waitFor(() -> got.size() > n, timeoutMs)) {
                return null;
            }
            return got.get(taken++);
        }

        private int taken;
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
     * What an earlier session leaves behind: the gateway stand-in as the chosen host (ZkInfo "Y") and its fixed key
     * as DEFAULT_KEY, so start() connects without asking. Returns the gateway id (zkId) the app files its data under.
     */
    public static String knownGateway() {
        String zkId = gateway.fixedKeyHex();
        BoniApplication app = BoniApplication.getInstance();
        SystemPreference.setString(app, Constants.getInstance().DEFAULT_KEY, zkId);
        DBManager.getInstance().addZkInfo(new ZkInfo(zkId, "", "", "Y", "127.0.0.1", "", "", app.hostport,
                app.netRemoteport, "", "", "", 0L));
        return zkId;
    }

    /** Waits (bounded) until the app holds the gateway's session key. */
    public static boolean connected() throws Exception {
        return waitFor(() -> BoniApplication.getInstance().isGettedDamKey, 15000);
    }

    /** Follows the app's last startActivity(ForResult): builds and shows the activity it started, which must be cls. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The first shown view under root whose text is text (a button, a label), or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the popup notice the app shows last (BaseActivity.showRightPopToast), while it is showing. */
    public static List<String> popupTexts() {
        List<String> out = new ArrayList<String>();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), out);
        }
        return out;
    }

    /**
     * Hands the result of finished (started for result by a tab) back as Android's ActivityThread does: to the
     * tab host, whose ActivityGroup passes it on to the tab whose id is tabId.
     */
    public static void deliverResult(Activity host, String tabId, int requestCode, Activity finished) throws Exception {
        ReflectionHelpers.callInstanceMethod(Activity.class, host, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, tabId),
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Shadows.shadowOf(finished).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, Shadows.shadowOf(finished).getResultIntent()),
                ReflectionHelpers.ClassParameter.from(Class.forName("android.app.ComponentCaller"), null),
                ReflectionHelpers.ClassParameter.from(String.class, "sending result"));
    }

    /** Android ends the run's Home (pause, stop, destroy), as after the user has left the app. */
    public static void endHome() {
        home.pause().stop().destroy();
        home = null;
    }

    /** App threads an earlier run left running (stop waits only for the threads of its own run). */
    private static Set<Thread> leftOver = new HashSet<Thread>();

    /** The other threads now running the app's code. */
    private static Set<Thread> appThreads() {
        Set<Thread> out = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith("com.elneria.")) {
                    out.add(t.getKey());
                    break;
                }
            }
        }
        return out;
    }
}
