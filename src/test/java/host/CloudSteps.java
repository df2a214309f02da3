package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

/** The user's steps the cloud jobs share: tabs, list rows, a WAN-first start, leaving the app. */
public final class CloudSteps {
    private CloudSteps() {
    }

    /**
     * AppRun.knownGateway, with the admin password as once typed into the app (or none, null) and "外网优先"
     * chosen; the cloud knows the gateway with adminPwd. Returns the zk_id the app sends (Des3 of the key).
     */
    public static String knownGatewayWanFirst(String appPwd, String adminPwd) {
        String key = AppRun.knownGateway();
        if (appPwd != null) {
            DBManager.getInstance().updateZkPwd(key, Des3.encode(appPwd));
        }
        SystemPreference.setInt(RuntimeEnvironment.getApplication(), Constants.getInstance().CONNECT_PATTERN, 8194);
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

    /**
     * The user leaves the app: back twice on a tab page finishes the page, and with it (Activity.finishFromChild)
     * HomeActivity, which Android then ends.
     */
    public static void exit(HomeActivity home) {
        Activity page = home.getCurrentActivity();
        home.onBackPressed();
        home.onBackPressed();
        if (!page.isFinishing()) {
            throw new AssertionError("back twice did not end the app");
        }
        home.finishFromChild(page);
        AppRun.endHome();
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
