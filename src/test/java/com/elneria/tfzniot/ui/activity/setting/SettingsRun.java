package com.elneria.tfzniot.ui.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import host.AppRun;

/** The Settings tab as its user reaches it: the app started and connected to the gateway stand-in on the LAN. */
final class SettingsRun {
    private SettingsRun() {
    }

    /** Starts the app, confirms its "new gateway" dialog ("连接") and waits for the key exchange. */
    static HomeActivity connectedHome() throws Exception {
        HomeActivity home = AppRun.start();
        AppRun.waitFor(() -> dialog() != null && AppRun.dialogTexts(dialog()).contains("连接"), 5000);
        click(dialog().getWindow().getDecorView(), "连接");
        if (!AppRun.waitFor(() -> BoniApplication.getInstance().isGettedDamKey, 5000)) {
            throw new AssertionError("no connection to the gateway stand-in");
        }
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

    /** The activity the app started last, built and shown as Android would. */
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the popup shown last (the app's pop-up toasts and confirm popups), empty if none shows. */
    static List<String> popupTexts() {
        PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> out = new ArrayList<String>();
        if (p != null && p.isShowing()) {
            collect(p.getContentView(), out);
        }
        return out;
    }

    /** The popup shown last, for its buttons. */
    static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks what shows text as a user does: a button, a clickable row, or a list row through its list. */
    static void click(View root, String text) {
        View v = find(root, text);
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

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
}
