/*
 * Starts the app through AppRun and taps each tab in turn, checking for a text the chosen screen
 * shows, then returns to the first tab.
 */
package com.elneria.tfzniot.ui.activity;

import android.view.View;

import com.elneria.tfzniot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppRun;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void welcomeHandsOnToHomeAndEachTabButtonShowsItsScreen() throws Exception {
        HomeActivity home = AppRun.start();
        assertTrue(AppRun.texts(home).contains("情景模式"));
        tab(home, R.id.ic_control);
        assertTrue(AppRun.texts(home).contains("房间"));
        tab(home, R.id.ic_running);
        assertTrue(AppRun.texts(home).contains("正在运行"));
        tab(home, R.id.ic_setting);
        assertTrue(AppRun.texts(home).contains("消息"));
        tab(home, R.id.ic_contextual);
        assertTrue(AppRun.texts(home).contains("情景模式"));
    }

    /**
     * Clicks the icon's parent view, not the icon itself.
     */
    private static void tab(HomeActivity home, int iconId) {
        ((View) home.findViewById(iconId).getParent()).performClick();
    }
}
