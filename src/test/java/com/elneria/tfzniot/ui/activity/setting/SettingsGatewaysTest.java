/*
 * Tests 主机管理 in Settings on a connected Home whose gateway id a comes from
 * AppRun.gateway.fixedKeyHex(). The list shows each gateway as its first four characters plus
 * ****, so other() builds a second id that differs in the first character and can be told apart by
 * text. hostManager opens the list from the Settings tab. typeId continues through 添加 and 手动输入 to
 * the id dialog, and retype fills and confirms that dialog, then drains the main looper so the
 * outcome is visible. The tests cover switching the active gateway, adding one by a typed id, and
 * the two refusals.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.AppRun;

import static com.elneria.tfzniot.ui.activity.setting.SettingsRun.click;
import static host.AppRun.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings → 主机管理: the known gateways, picking the active one, adding one by its typed id. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGatewaysTest {
    /**
     * The application context, used to read the preferences the gateway screens write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    /**
     * Id of the gateway connectedHome connected to, read once in setUp.
     */
    private String a;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        home = SettingsRun.connectedHome();
        a = AppRun.gateway.fixedKeyHex();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** Another 32-character id whose shown prefix (first four characters) differs from gateway a's. */
    private String other() {
        // If a starts with 'f' the copy starts with 'e', otherwise with 'f'. The shown prefix
        // therefore differs from a's while the rest and the length stay the same.
        return (a.charAt(0) == 'f' ? "e" : "f") + a.substring(1);
    }

    private HostManagerActivity hostManager() {
        click(SettingsRun.settingsTab(home).getWindow().getDecorView(), "主机管理");
        return follow(HostManagerActivity.class);
    }

    @Test
    public void pickingAGatewaySwitchesRoomsAndScenesToIt() throws Exception {
        String b = other();
        // b is stored disabled ("N") with ports 10086 and 3345. Rooms are split between a and b,
        // and the one scene belongs to b, so the switch can be seen on both tabs.
        DBManager.getInstance().addZkInfo(new ZkInfo(b, "", "", "N", "", "", "", 10086, 3345, "", "", "", 0L));
        DBManager.getInstance().addRoom(new RoomInfo("客厅", "ic_room", "0", 0, 0L, a));
        DBManager.getInstance().addRoom(new RoomInfo("书房", "ic_room", "1", 0, 0L, b));
        DBManager.getInstance().addScene(new SceneInfo("回家", "ic_home", 0L, b));
        SettingsRun.tab(home, R.id.ic_control);
        // Before the switch only a's room, 客厅, is listed.
        assertTrue(AppRun.texts(home).contains("客厅"));

        HostManagerActivity hosts = hostManager();
        assertTrue(AppRun.texts(hosts).contains(a.substring(0, 4) + "****"));
        // Clicking b's row makes it the active gateway and closes the list at once.
        click(hosts.getWindow().getDecorView(), b.substring(0, 4) + "****");

        assertTrue(hosts.isFinishing());
        assertEquals(b, SystemPreference.getString(app, Constants.getInstance().DEFAULT_KEY));
        // Picking a gateway also stores 8194 as the connect pattern, the value the connect-mode
        // test stores for 外网优先.
        assertEquals(8194, SystemPreference.getInt(app, Constants.getInstance().CONNECT_PATTERN));
        // Afterwards b is enabled and a is disabled.
        assertEquals("Y", DBManager.getInstance().qryZkInfoById(b).zkEnable);
        assertEquals("N", DBManager.getInstance().qryZkInfoById(a).zkEnable);
        // The tabs reload on the main looper, so it is drained before checking that the rooms and
        // scene now follow b.
        ShadowLooper.idleMainLooper();
        SettingsRun.tab(home, R.id.ic_control);
        assertTrue(AppRun.texts(home).contains("书房"));
        assertFalse(AppRun.texts(home).contains("客厅"));
        SettingsRun.tab(home, R.id.ic_contextual);
        assertTrue(AppRun.texts(home).contains("回家"));
    }

    private AddHostActivity typeId(HostManagerActivity hosts, String id) {
        click(hosts.getWindow().getDecorView(), "添加");
        AddHostActivity add = follow(AddHostActivity.class);
        click(add.getWindow().getDecorView(), "手动输入");
        retype(id);
        return add;
    }

    /** Types id into the open "添加主机" dialog and confirms. */
    private static void retype(String id) {
        View dialog = AppRun.shownDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.name_edit)).setText(id);
        click(dialog, "确定");
        // Drains the main looper so the add screen's reaction (finishing, popup, list refresh) has
        // happened before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typedIdAddsTheGateway() throws Exception {
        String b = other();
        HostManagerActivity hosts = hostManager();
        AddHostActivity add = typeId(hosts, b);

        assertTrue(add.isFinishing());
        assertTrue(AppRun.popupTexts().contains("主机添加成功"));
        assertTrue(AppRun.texts(hosts).contains(b.substring(0, 4) + "****"));
        // A typed gateway is added disabled and does not replace the default key, which stays a.
        assertEquals("N", DBManager.getInstance().qryZkInfoById(b).zkEnable);
        assertEquals(a, SystemPreference.getString(app, Constants.getInstance().DEFAULT_KEY));
    }

    @Test
    public void typedIdOfWrongLengthOrOfAKnownGatewayIsRefused() throws Exception {
        HostManagerActivity hosts = hostManager();
        // Dropping the first character leaves an id one character short. The id is refused: the
        // screen stays open, 无效的主机 pops up and the dialog remains for another try.
        AddHostActivity add = typeId(hosts, other().substring(1));
        assertFalse(add.isFinishing());
        assertTrue(AppRun.popupTexts().contains("无效的主机"));
        assertNotNull(AppRun.shownDialog());
        assertNull(DBManager.getInstance().qryZkInfoById(other().substring(1)));

        // Retyping a known id in the same dialog closes the add screen with 主机已存在 and still leaves
        // one stored gateway.
        retype(a);
        assertTrue(add.isFinishing());
        assertTrue(AppRun.popupTexts().contains("主机已存在"));
        assertEquals(1, DBManager.getInstance().qryZkInfos().size());
    }
}
