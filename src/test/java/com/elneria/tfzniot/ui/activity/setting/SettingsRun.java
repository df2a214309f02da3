package com.elneria.tfzniot.ui.activity.setting;

import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.AdapterView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activitymanage.ActivityTaskManager;
import com.elneria.tfzniot.utils.db.DBManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import host.AppRun;

/** The Settings tab as its user reaches it: the app started and connected to the gateway stand-in on the LAN. */
final class SettingsRun {
    private SettingsRun() {
    }

    /**
     * Starts the app as a fresh process does: its database and activity registry (process-wide singletons) hold
     * nothing from an earlier test in this JVM.
     */
    static HomeActivity start() {
        DBManager db = ReflectionHelpers.getStaticField(DBManager.class, "dbManager");
        if (db != null) {
            ((SQLiteOpenHelper) ReflectionHelpers.getField(db, "dbHelp")).close();
            ReflectionHelpers.setStaticField(DBManager.class, "dbManager", null);
        }
        ActivityTaskManager.getInstance().closeAllActivity();
        return AppRun.start();
    }

    /** Starts the app, confirms its "new gateway" dialog ("连接") and waits for the key exchange. */
    static HomeActivity connectedHome() throws Exception {
        HomeActivity home = start();
        AppRun.connect();
        return home;
    }

    /** Opens the Settings tab and returns the SettingActivity it runs. */
    static SettingActivity settingsTab(HomeActivity home) {
        tab(home, R.id.ic_setting);
        return (SettingActivity) home.getLocalActivityManager().getActivity(SettingActivity.class.getName());
    }

    /** Clicks a tab of Home (its icon's parent) and lets the tab's screen lay out. */
    static void tab(HomeActivity home, int iconId) {
        ((View) home.findViewById(iconId).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Home back in front when a screen it started closes: paused, then resumed with its tab. */
    static void backTo(HomeActivity home) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        ShadowLooper.idleMainLooper();
    }

    /** The popup shown last, for its buttons. */
    static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks what shows text as a user does: a button, a clickable row, or a list row through its list. */
    static void click(View root, String text) {
        View v = AppRun.withText(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.isClickable()) {
                child.performClick();
                return;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" is not clickable");
    }
}
