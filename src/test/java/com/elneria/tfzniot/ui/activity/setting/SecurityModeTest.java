package com.elneria.tfzniot.ui.activity.setting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings → 安防模式: the gateway's mode is queried on entry, the switch disarms and arms it, the connect button follows. */
@RunWith(RobolectricTestRunner.class)
public class SecurityModeTest {
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        // Mode 1 is set before start, so the query made on entry already finds the gateway armed.
        AppRun.gateway.setSecurityMode(1);
        HomeActivity home = AppRun.startConnected();
        ((View) home.findViewById(R.id.ic_setting).getParent()).performClick();
        settings = (SettingActivity) home.getCurrentActivity();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void showsTheArmedGatewayThenDisarmsAndArmsIt() throws Exception {
        assertTrue(AppRun.waitFor(() -> "安防模式".equals(status()) && switchIcon() == R.drawable.dev_on, 5000));

        securityRow().findViewById(R.id.secur_layout).performClick();
        // Disarmed shows an empty status text and the dev_off icon, and the gateway's mode becomes
        // 0.
        assertTrue(AppRun.waitFor(() -> "".equals(status()) && switchIcon() == R.drawable.dev_off, 5000));
        assertEquals(0, AppRun.gateway.securityMode());

        securityRow().findViewById(R.id.secur_layout).performClick();
        assertTrue(AppRun.waitFor(() -> "安防模式".equals(status()) && switchIcon() == R.drawable.dev_on, 5000));
        assertEquals(1, AppRun.gateway.securityMode());
    }

    /**
     * Row 1 of setting_list1 holds the security switch.
     */
    private View securityRow() {
        return ((ListView) settings.findViewById(R.id.setting_list1)).getChildAt(1);
    }

    private int switchIcon() {
        // Identifies the icon by the drawable resource its background was created from, read
        // through Robolectric's shadow.
        return Shadows.shadowOf(securityRow().findViewById(R.id.secur_img).getBackground()).getCreatedFromResId();
    }

    /**
     * The status text is read from the connect_status view inside the connect button.
     */
    private String status() {
        return ((TextView) settings.findViewById(R.id.bony_connect_btn).findViewById(R.id.connect_status)).getText().toString();
    }
}
