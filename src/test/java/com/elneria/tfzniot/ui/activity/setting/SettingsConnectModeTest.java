/*
 * Checks that picking a connect mode in Settings stores it under CONNECT_PATTERN and that the next
 * connect ends with a matching connectType. setUp calls AppRun.standIns() before any app start.
 * tearDown destroys Home if a test created it, then calls AppRun.stop(). chooseAndConnect is the
 * shared path through the screens: it opens the Settings tab and the 连接模式 row, picks a mode,
 * presses the connect button, and blocks until the key flag turns true again.
 */
package com.elneria.tfzniot.ui.activity.setting;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import host.AppRun;

import static com.elneria.tfzniot.ui.activity.setting.SettingsRun.click;
import static host.AppRun.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings → 连接模式: LAN first or WAN first, stored and used by the next connect (the connect button). */
@RunWith(RobolectricTestRunner.class)
public class SettingsConnectModeTest {
    /**
     * Kept so tearDown can destroy Home; it stays null if a test fails before starting it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        // Home ends as Android ends it, which stops the WAN heartbeat timer a connect over the cloud started.
        if (home != null) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(home);
        }
        AppRun.stop();
    }

    private static void chooseAndConnect(HomeActivity home, String mode) throws Exception {
        SettingActivity settings = SettingsRun.settingsTab(home);
        click(settings.getWindow().getDecorView(), "连接模式");
        ConnectPatternListActivity patterns = follow(ConnectPatternListActivity.class);
        click(patterns.getWindow().getDecorView(), mode);
        assertTrue(patterns.isFinishing());
        // Clearing the flag first lets the wait below observe this connect and not the flag left
        // by connectedHome. If the flag stayed true, the wait would return at once.
        BoniApplication.getInstance().isGettedDamKey = false;
        settings.findViewById(R.id.bony_connect_btn).performClick();
        // The wait's result is not checked here; the caller asserts the flag afterwards.
        AppRun.waitFor(() -> BoniApplication.getInstance().isGettedDamKey, 8000);
    }

    @Test
    public void chosenModeIsStoredAndTheNextConnectTakesIt() throws Exception {
        home = SettingsRun.connectedHome();
        String key = BoniApplication.getInstance().dev_key;
        // Adds the connected gateway's key and the password to AppRun.cloud, both passed through
        // Des3.encode, so a connect over the cloud can find the gateway.
        AppRun.cloud.addGateway(Des3.encode(key), Des3.encode("123456"));
        // After the LAN connect of connectedHome the type is 4097. 外网优先 then stores 8194 and
        // yields 4098, and 内网优先 stores 8193 and brings the type back to 4097.
        assertEquals(4097, Constants.getInstance().connectType);

        chooseAndConnect(home, "外网优先");
        assertEquals(8194, SystemPreference.getInt(home, Constants.getInstance().CONNECT_PATTERN));
        assertTrue(BoniApplication.getInstance().isGettedDamKey);
        assertEquals(4098, Constants.getInstance().connectType);

        chooseAndConnect(home, "内网优先");
        assertEquals(8193, SystemPreference.getInt(home, Constants.getInstance().CONNECT_PATTERN));
        assertTrue(BoniApplication.getInstance().isGettedDamKey);
        assertEquals(4097, Constants.getInstance().connectType);
    }
}
