/*
 * Tests Wi-Fi provisioning of a device from Settings. setUp starts a WifiDeviceServer and stores
 * its address under wifideviceip before the app starts, so the app sends the home network to that
 * server. inRange sets the scan results the WifiManager shadow returns. joined plays the phone's
 * radio: it reports the network the app enabled last as the connected one. The first test goes
 * from the device access point list to the home network list and checks what the device received.
 * The second checks that the list stays empty without an "SX" access point until 刷新 finds one.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.SystemPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import host.AppRun;
import standin.wifidevice.WifiDeviceServer;

import static com.elneria.tfzniot.ui.activity.setting.SettingsRun.click;
import static host.AppRun.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings → Wifi配网: find a device's "SX…" access point, join it, and send the device the home network. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWifiDeviceTest {
    /**
     * The server that takes the device's side; its ssid, password and security show what the app
     * sent.
     */
    private final WifiDeviceServer device = new WifiDeviceServer();
    /**
     * The WifiManager whose shadow supplies scan results and records the networks the app enables.
     */
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        device.start(0);
        // Stored before SettingsRun.start, so the app reads this address when it sends the
        // configuration.
        SystemPreference.setString(RuntimeEnvironment.getApplication(), "wifideviceip", device.address());
        home = SettingsRun.start();
    }

    @After
    public void tearDown() {
        device.stop();
        AppRun.stop();
    }

    private void inRange(String... ssids) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < ssids.length; i++) {
            // Each result gets the BSSID 02:00:00:00:00:0i, WPA2-PSK-CCMP, −50 dBm and 2437 MHz.
            // The index keeps the BSSIDs distinct for up to ten networks.
            results.add(ShadowScanResult.newInstance(ssids[i], "02:00:00:00:00:0" + i, "[WPA2-PSK-CCMP]", -50, 2437));
        }
        shadowOf(wifi).setScanResults(results);
    }

    private WifiDevListActivity deviceList() {
        click(SettingsRun.settingsTab(home).getWindow().getDecorView(), "Wifi配网");
        return follow(WifiDevListActivity.class);
    }

    /** The radio joins the network the app enabled last, as a phone does; returns its configuration. */
    private WifiConfiguration joined() throws Exception {
        assertTrue(AppRun.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null, 5000));
        // getLastEnabledNetwork().first is the network id, whose configuration is the one the app
        // created to join.
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The stored SSID is in quotes, as the config.SSID assertion below shows, so they are
        // stripped before the connection info is set.
        shadowOf(info).setSSID(config.SSID.replace("\"", ""));
        shadowOf(wifi).setConnectionInfo(info);
        return config;
    }

    @Test
    public void deviceJoinsTheHomeNetworkItIsSent() throws Exception {
        inRange("HomeNet", "SX-A1B2");
        WifiDevListActivity list = deviceList();
        // Only access points whose names start with SX are listed, so HomeNet is left out.
        assertFalse(AppRun.texts(list).contains("HomeNet"));
        click(list.getWindow().getDecorView(), "SX-A1B2");
        WifiConfiguration config = joined();
        assertEquals("\"SX-A1B2\"", config.SSID);
        // The app joins the device's access point with the key 1234567890.
        assertEquals("\"1234567890\"", config.preSharedKey);
        // Once joined, the app starts the home network screen; the test waits for that start
        // before following it.
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));

        WifiDevConfigWifiActivity homeNets = follow(WifiDevConfigWifiActivity.class);
        click(homeNets.getWindow().getDecorView(), "HomeNet");
        assertTrue(AppRun.popupTexts().contains("输入Wifi密码"));
        ((TextView) SettingsRun.popup().findViewById(R.id.content_editor)).setText("home&pass 1");
        SettingsRun.popup().findViewById(R.id.ok_btn).performClick();

        assertTrue(AppRun.waitFor(() -> "配网成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("HomeNet", device.ssid());
        assertEquals("home&pass 1", device.password());
        // The device also receives wpa2-aes as the security type, and the home network screen
        // closes.
        assertEquals("wpa2-aes", device.security());
        assertTrue(homeNets.isFinishing());
    }

    @Test
    public void noDeviceAccessPointListsNothingUntilARefreshFindsOne() throws Exception {
        inRange("HomeNet");
        WifiDevListActivity list = deviceList();
        // With no SX entry in range, the list has no rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.item_list)).getCount());

        inRange("HomeNet", "SX-C3D4");
        click(list.getWindow().getDecorView(), "刷新");
        // The refresh reloads the scan results on the main looper, which is drained before
        // checking for the new entry.
        ShadowLooper.idleMainLooper();
        assertTrue(AppRun.texts(list).contains("SX-C3D4"));
    }
}
