/*
 * Runs the app's start-up connection to the gateway at the loopback address under Robolectric. It
 * checks which session key the app ends up with, where that key is kept, and what the connect
 * button and popup show on the current screen. Each test runs between AppRun.standIns() in setUp
 * and AppRun.stop() in tearDown. The three cases are a first start through AppRun.startConnected,
 * a start with the fixed key already in preferences, and a start after the gateway was stopped.
 * The static icon helper, which reports the drawable on the connect button, is shared within the
 * package.
 */
package com.elneria.tfzniot.ui.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import host.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Connecting to the gateway on the LAN from the program's start: broadcast, the new-gateway question, FE/FD. */
@RunWith(RobolectricTestRunner.class)
public class LanConnectTest {
    /**
     * Fetched when JUnit constructs the test instance, before setUp runs; the tests read
     * getDamKey, host and isGettedDamKey from this object.
     */
    private final BoniApplication app = BoniApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void firstStartAsksThenNegotiatesTheSessionKeyAndShowsTheConnection() throws Exception {
        // After the whole first-start sequence the key must agree in three places: in memory
        // through getDamKey, the fixed key as hex in preferences under DEFAULT_KEY, and the
        // session key as hex in the database row queried with "Y".
        HomeActivity home = AppRun.startConnected();
        assertArrayEquals(AppRun.gateway.damKey(), app.getDamKey());
        assertEquals(AppRun.gateway.fixedKeyHex(), SystemPreference.getString(app, Constants.getInstance().DEFAULT_KEY));
        // The database holds the key as a hex string, so the gateway's bytes go through
        // bytesToHexString before the comparison.
        assertEquals(ZK.bytesToHexString(AppRun.gateway.damKey()), DBManager.getInstance().qryZkInfo("Y").damKey);
        assertEquals("127.0.0.1", app.host);
        // The current activity is cast to BaseActivity to reach the mPopup and connectBtn fields
        // that the next lines read.
        BaseActivity scenes = (BaseActivity) home.getCurrentActivity();
        assertEquals(R.drawable.inner_connect_sucess, icon(scenes));
        assertEquals("连接成功", ((TextView) scenes.mPopup.getContentView().findViewById(R.id.msg)).getText().toString());
    }

    @Test
    public void aLaterStartWithTheStoredKeyConnectsWithoutAsking() throws Exception {
        // With the gateway's fixed key stored before start, the app connects without the question,
        // so plain start is used and the test waits itself, up to 5000 ms, for isGettedDamKey.
        SystemPreference.setString(app, Constants.getInstance().DEFAULT_KEY, AppRun.gateway.fixedKeyHex());
        HomeActivity home = AppRun.start();
        assertTrue(AppRun.waitFor(() -> app.isGettedDamKey, 5000));
        assertArrayEquals(AppRun.gateway.damKey(), app.getDamKey());
        // A null here shows that no dialog was put up during this start.
        assertNull(AppRun.shownDialog());
        assertEquals(R.drawable.inner_connect_sucess, icon((BaseActivity) home.getCurrentActivity()));
    }

    @Test
    public void aGatewayThatDoesNotAnswerLeavesTheAppUnconnected() throws Exception {
        // With the gateway stopped, the broadcast gets no answer; the test relies on soTimeout set
        // to 1000 to close the broadcasting dialog well inside the 5000 ms wait below.
        AppRun.gateway.stop();
        Constants.getInstance().soTimeout = 1000;
        HomeActivity home = AppRun.start();
        // Taken right after start, the latest dialog is the broadcasting one, recognised by its
        // "广播" text.
        Dialog broadcasting = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.dialogTexts(broadcasting).contains("广播"));
        assertTrue(AppRun.waitFor(() -> !broadcasting.isShowing(), 5000));
        assertFalse(app.isGettedDamKey);
        assertNull(app.getDamKey());
        assertEquals(R.drawable.connect_failed, icon((BaseActivity) home.getCurrentActivity()));
    }

    /**
     * getCreatedFromResId gives the resource id the background drawable was loaded from, so
     * callers compare it with R.drawable ids such as inner_connect_sucess or connect_failed.
     */
    static int icon(BaseActivity screen) {
        return Shadows.shadowOf(screen.connectBtn.findViewById(R.id.connect_img).getBackground()).getCreatedFromResId();
    }
}
