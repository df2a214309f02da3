/* Stand-in for the JPush push SDK (cn.jpush.android.api, a vendor jar that no registry serves): receives no pushes.
 * The registration id is null until a run or test sets one. */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {
    private static volatile String registrationId;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** For runs and tests: the id getRegistrationID returns from now on (null: not registered). */
    public static void setRegistrationID(String id) {
        registrationId = id;
    }
}
