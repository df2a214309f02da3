/*
 * Drives the Zigbee learning row of the settings tab on a connected home. Each button press is
 * confirmed in a popup, and the test then checks the gateway's learning state and what the 查询
 * button reports. setUp starts the app and keeps the settings window's decor view, which confirmed
 * and queryShows search by text. tearDown stops the app after each test.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.view.View;

import com.elneria.tfzniot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppRun;
import standin.gateway.ZigbeeLearning;

import static com.elneria.tfzniot.ui.activity.setting.SettingsRun.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings → Zigbee学习: open and close the gateway's learning, and ask it for its channel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsZigbeeTest {
    private View screen;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        screen = SettingsRun.settingsTab(SettingsRun.connectedHome()).getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** Clicks the row's button, confirms "确认…Zigbee学习？" and waits out the app's progress dialog. */
    private void confirmed(String button, String question) throws Exception {
        click(screen, button);
        assertTrue(AppRun.popupTexts().contains(question));
        SettingsRun.popup().findViewById(R.id.ok_btn).performClick();
        // Waiting until no dialog is shown lets the gateway command finish before the caller reads
        // learning.isOpen().
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() == null, 6000));
    }

    private boolean queryShows(String text) throws Exception {
        click(screen, "查询");
        // The result is kept rather than asserted here, so the popup's OK button is pressed before
        // the caller asserts.
        boolean shown = AppRun.waitFor(() -> AppRun.popupTexts().contains(text), 6000);
        SettingsRun.popup().findViewById(R.id.ok_btn).performClick();
        return shown;
    }

    @Test
    public void learningIsOpenedAndClosedOnTheGateway() throws Exception {
        ZigbeeLearning learning = ZigbeeLearning.of(AppRun.gateway);
        confirmed("开启", "确认开启Zigbee学习？");
        assertTrue(learning.isOpen());
        // While learning is open, the query is expected to report channel 20.
        assertTrue(queryShows("学习信道：20"));

        confirmed("关闭", "确认关闭Zigbee学习？");
        assertFalse(learning.isOpen());
        // Once learning is closed, the reported channel is whatever the gateway's ZigbeeLearning
        // holds.
        assertTrue(queryShows("非学习信道：" + learning.channel()));
    }
}
