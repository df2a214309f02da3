/*
 * Tests three Settings actions on a connected Home: factory reset guarded by the gateway password,
 * the About screen, and leaving the app with two back presses. The reset dialog is used twice,
 * first with a wrong and then with a right password. The wrong attempt must leave the default key
 * in place. The right one clears the preferences and databases, finishes Home and kills the
 * process, which ShadowProcess records.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.app.Application;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import host.AppRun;

import static com.elneria.tfzniot.ui.activity.setting.SettingsRun.click;
import static host.AppRun.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings: factory reset (after the gateway password), About, and leaving the app from the tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsResetAboutExitTest {
    /**
     * The application context whose preferences and database list the reset is checked against.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        home = SettingsRun.connectedHome();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void factoryResetWipesTheAppDataOnlyWithTheGatewayPassword() throws Exception {
        String key = SystemPreference.getString(app, Constants.getInstance().DEFAULT_KEY);
        assertFalse(key.isEmpty());
        click(SettingsRun.settingsTab(home).getWindow().getDecorView(), "恢复出厂设置");
        View dialog = AppRun.shownDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.pwd_edit)).setText("654321");
        dialog.findViewById(R.id.confirmBtn).performClick();
        // 654321 is refused with a toast and the dialog stays open, so the same fields are filled
        // again next.
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        assertEquals(key, SystemPreference.getString(app, Constants.getInstance().DEFAULT_KEY));

        ((EditText) dialog.findViewById(R.id.pwd_edit)).setText("123456");
        dialog.findViewById(R.id.confirmBtn).performClick();
        // With 123456 the reset runs: the default key is gone and no database remains.
        assertNull(SystemPreference.getString(app, Constants.getInstance().DEFAULT_KEY));
        assertEquals(0, app.databaseList().length);
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        // versionName is filled in asynchronously, so the test waits up to 5 s for it before
        // opening About. The wait's result is not checked.
        AppRun.waitFor(() -> BoniApplication.getInstance().versionName != null, 5000);
        click(SettingsRun.settingsTab(home).getWindow().getDecorView(), "关于");
        assertTrue(AppRun.texts(follow(AboutActivity.class)).contains("版本  v1.0"));
    }

    @Test
    public void backOnTheSettingsTabLeavesTheAppOnlyWhenPressedAgain() throws Exception {
        SettingActivity settings = SettingsRun.settingsTab(home);
        // The first press only warns with a toast. The second finishes Home and the Settings tab
        // it hosts.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertFalse(settings.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
