/*
 * Tests the rows Settings shows in debug mode. setUp starts a connected Home and types "..debug1"
 * as a room name on the add-room screen of the control tab. The 开启调试模式 popup confirms that debug
 * mode is on, and the screen is left with 返回 without saving, so each test starts on the debug
 * Settings page. tip clicks a query row, waits for the 提示 dialog the asynchronous reply opens,
 * returns its texts and dismisses it. The tests cover the server address, gateway DNS, firmware
 * version and switching debug mode off.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.view.View;
import android.widget.EditText;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activity.control.AddRoomActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import host.AppRun;

import static com.elneria.tfzniot.ui.activity.setting.SettingsRun.click;
import static host.AppRun.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings in debug mode (entered by the room name "..debug1"): server address, gateway DNS and version, leaving it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDebugTest {
    private HomeActivity home;
    /**
     * The Settings tab opened last in setUp; the tests click its rows.
     */
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        home = SettingsRun.connectedHome();
        SettingsRun.tab(home, R.id.ic_control);
        click(home.getWindow().getDecorView(), "添加");
        AddRoomActivity addRoom = follow(AddRoomActivity.class);
        ((EditText) addRoom.findViewById(R.id.room_name_text)).setText("..debug1");
        assertTrue(AppRun.popupTexts().contains("开启调试模式"));
        click(addRoom.getWindow().getDecorView(), "返回");
        assertTrue(addRoom.isFinishing());
        settings = SettingsRun.settingsTab(home);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private List<String> tip(String row) throws Exception {
        click(settings.getWindow().getDecorView(), row);
        // Waits up to 5 s for the reply dialog. The result is not checked, so a missing dialog
        // shows up only in the next lines.
        AppRun.waitFor(() -> AppRun.shownDialog() != null && AppRun.dialogTexts(AppRun.shownDialog()).contains("提示"), 5000);
        List<String> shown = AppRun.dialogTexts(AppRun.shownDialog());
        // Dismissing lets a later tip call wait for its own dialog instead of finding this one.
        AppRun.shownDialog().dismiss();
        return shown;
    }

    @Test
    public void serverAddressRepointsTheCloudAndRefusesAnIllegalIp() throws Exception {
        click(settings.getWindow().getDecorView(), "修改服务器地址");
        ModifyServerIpActivity modify = follow(ModifyServerIpActivity.class);
        EditText ip = modify.findViewById(R.id.serverip_text);
        // 256 is out of range for an IPv4 octet, so saving is refused and serverip keeps
        // 127.0.0.1.
        ip.setText("127.0.0.256");
        click(modify.getWindow().getDecorView(), "保存");
        assertTrue(AppRun.popupTexts().contains("无效的IP"));
        assertEquals("127.0.0.1", SystemPreference.getString(home, "serverip"));

        // Waits for the 无效的IP popup to go away, so the next check sees only the success message.
        AppRun.waitFor(() -> AppRun.popupTexts().isEmpty(), 3000);
        ip.setText("127.0.0.2");
        click(modify.getWindow().getDecorView(), "保存");
        assertTrue(AppRun.popupTexts().contains("服务器IP修改成功"));
        assertEquals("127.0.0.2", SystemPreference.getString(home, "serverip"));
        assertEquals("127.0.0.2", Constants.NET_HOST);
        assertEquals("127.0.0.2", BoniApplication.getInstance().netHost);
        // The base URL is rebuilt from the new host with port 8989 and the path /elneria/.
        assertEquals("http://127.0.0.2:8989/elneria/", Constants.BASE_URL);
        assertTrue(AppRun.waitFor(modify::isFinishing, 3000));
        // The new address appears only after Home is paused and resumed, as it is when the modify
        // screen closes.
        SettingsRun.backTo(home);
        assertTrue(AppRun.texts(settings).contains("当前服务器地址：127.0.0.2"));
    }

    @Test
    public void gatewayDnsIsShownAndSet() throws Exception {
        assertTrue(tip("查询主机DNS").contains("127.0.0.1:3344\n0.0.0.0:0\n0.0.0.0:0\n0.0.0.0:0\n"));

        click(settings.getWindow().getDecorView(), "设置主机DNS");
        SettingDNSActivity dns = follow(SettingDNSActivity.class);
        EditText ip = dns.findViewById(R.id.serverip_text);
        // Only three octets are given, so this is refused like an out-of-range octet.
        ip.setText("10.0.0");
        click(dns.getWindow().getDecorView(), "保存");
        assertTrue(AppRun.popupTexts().contains("无效的IP"));
        ip.setText("10.0.0.53");
        click(dns.getWindow().getDecorView(), "保存");
        assertTrue(AppRun.waitFor(dns::isFinishing, 5000));
        assertTrue(AppRun.gateway.dnsHex().startsWith("0a000035100d"));

        assertTrue(tip("查询主机DNS").contains("10.0.0.53:3344\n0.0.0.0:0\n0.0.0.0:0\n0.0.0.0:0\n"));
    }

    @Test
    public void gatewayFirmwareVersionIsShown() throws Exception {
        // The gateway reports eight digits, and the dialog shows them in pairs joined by dots:
        // 02050117 reads 02.05.01.17.
        AppRun.gateway.setVersion("02050117");
        assertTrue(tip("查询中控版本号").contains("02.05.01.17"));
    }

    @Test
    public void leavingDebugModeDropsItsRows() throws Exception {
        // The grandparent of the 调试模式 label is the whole row; the secur_layout inside it takes the
        // click.
        View row = (View) AppRun.withText(settings.getWindow().getDecorView(), "调试模式").getParent().getParent();
        row.findViewById(R.id.secur_layout).performClick();
        assertEquals(0, SystemPreference.getInt(home, "is_debug"));
        assertTrue(AppRun.popupTexts().contains("关闭调试模式"));
        // The rows are rebuilt on the main looper, so it is drained before checking that 修改服务器地址
        // is gone and 恢复出厂设置 is back.
        ShadowLooper.idleMainLooper();
        assertFalse(AppRun.texts(settings).contains("修改服务器地址"));
        assertTrue(AppRun.texts(settings).contains("恢复出厂设置"));
    }
}
