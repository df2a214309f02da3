package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The user's steps the cloud jobs share: tabs, rows, following startActivity, the pop-up toast, exit. */
public final class CloudSteps {
    private CloudSteps() {
    }

    /**
     * What an earlier session at home leaves behind: the gateway stand-in stored as the current host
     * (its key as zk_id, the admin password as typed into the app, or none), "外网优先" chosen, and the
     * cloud knowing the gateway with adminPwd. Returns the zk_id the app sends (Des3 of the key).
     */
    public static String knownGatewayWanFirst(String appPwd, String adminPwd) {
        String key = AppRun.gateway.fixedKeyHex();
        DBManager.getInstance().addZkInfo(new ZkInfo(key, appPwd == null ? "" : Des3.encode(appPwd), "", "Y",
                "127.0.0.1", "", "", 10086, 3345, "", "", "", 0L));
        DBManager.getInstance().updateZkInfosExceptId(key);
        Constants c = Constants.getInstance();
        SystemPreference.setString(RuntimeEnvironment.getApplication(), c.DEFAULT_KEY, key);
        SystemPreference.setInt(RuntimeEnvironment.getApplication(), c.CONNECT_PATTERN, 8194);
        AppRun.cloud.addGateway(Des3.encode(key), Des3.encode(adminPwd));
        return Des3.encode(key);
    }

    /** Taps a bottom tab (the parent of its icon) and returns the tab's page. */
    public static Activity tab(HomeActivity home, int iconId) {
        ((View) home.findViewById(iconId).getParent()).performClick();
        return home.getCurrentActivity();
    }

    /** Taps row position of a list. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The activity from started, built as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The text of the pop-up toast on screen (BaseActivity.showRightPopToast), or null. */
    public static String popupText() {
        PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : ((TextView) p.getContentView().findViewById(R.id.msg)).getText().toString();
    }

    /**
     * The user leaves the app: back twice on a tab page finishes the page, and with it (Activity.finishFromChild)
     * HomeActivity, which Android then destroys.
     */
    public static void exit(HomeActivity home) {
        Activity page = home.getCurrentActivity();
        home.onBackPressed();
        home.onBackPressed();
        if (!page.isFinishing()) {
            throw new AssertionError("back twice did not end the app");
        }
        home.finishFromChild(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
    }

    /**
     * Host fix: Retrofit picks its platform once, from java.vm.name; on Android ("Dalvik") it calls back on the
     * main thread, on a JVM on OkHttp's thread. This makes it pick Android, as the app runs there (call before
     * the first Retrofit use).
     */
    public static void retrofitAsOnAndroid() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, CloudSteps.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Host fix: Robolectric runs a view's Animation to its end but never calls View.onAnimationEnd(), which
     * Android's draw pass calls then (ViewGroup.finishAnimatingView); SwipeRefreshLayout's spinner starts the
     * refresh there. This calls it for each view under root whose animation has ended. Returns how many.
     */
    public static int endViewAnimations(View root) throws ReflectiveOperationException {
        int n = 0;
        for (Animation a : Shadows.shadowOf(root).getAnimations()) {
            if (a.hasEnded()) {
                Shadows.shadowOf(root).clearAnimations();
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(root);
                n++;
                break;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += endViewAnimations(((ViewGroup) root).getChildAt(i));
            }
        }
        return n;
    }
}
