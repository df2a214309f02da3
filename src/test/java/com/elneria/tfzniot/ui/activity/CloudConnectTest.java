/*
 * Walks through a cloud connection from the UI. The first test joins on the LAN, switches the
 * connect pattern in Settings and connects through the cloud. It checks the recordClientInfo
 * request, one relay session with heartbeats, a light read and switched over the relay, and the
 * session ending on exit. The other tests cover a refused password followed by the prompt and a
 * retry, and a cloud that is down or reports the gateway offline, which leaves no key. The cloud
 * and gateway that AppRun serves let each step be checked from both sides.
 */
package com.elneria.tfzniot.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.setting.ConnectPatternListActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AppRun;
import host.CloudSteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Connecting through the cloud: recordClientInfo, relay login, heartbeat, FE/FD over the relay, exit. */
@RunWith(RobolectricTestRunner.class)
public class CloudConnectTest {
    private BoniApplication app;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        app = BoniApplication.getInstance();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void awayFromHomeTheLightIsSwitchedThroughTheRelayAndExitLogsOut() throws Exception {
        AppRun.gateway.addDevice("A1B2", 3);
        AppRun.gateway.setLight("A1B2", 1, true);
        HomeActivity home = AppRun.startConnected(); // at home, on the LAN
        RoomInfo room = new RoomInfo("客厅", "ic_parlor", "0", 1, 0L, app.dev_key);
        // Saving the room and device gives the Running tab light A1B2, route 1, to list.
        DBManager.getInstance().addRoom(room);
        DBManager.getInstance().addDev(new DevInfo("吊灯", room.roomId, "dev_Light", "Y", "1", "", "ic_light", 0L, app.dev_key, "A1B2", "3", 0L));
        String zkId = Des3.encode(app.dev_key);
        // The cloud stores the gateway under zkId with the encoded admin password 123456.
        AppRun.cloud.addGateway(zkId, Des3.encode("123456"));

        // away: Settings → 连接模式 → 外网优先, then the connect button
        Activity setting = CloudSteps.tab(home, R.id.ic_setting);
        // Row 0 of setting_list3 opens ConnectPatternListActivity, and row 1 there selects the
        // pattern used for this connection.
        CloudSteps.tapRow((ListView) setting.findViewById(R.id.setting_list3), 0);
        Activity pattern = AppRun.follow(ConnectPatternListActivity.class);
        CloudSteps.tapRow((ListView) pattern.findViewById(R.id.connect_pattern_list), 1);
        setting.findViewById(R.id.bony_connect_btn).performClick();
        // Both conditions must hold at once. The 10 s allows the whole chain of cloud calls to
        // finish before the key arrives.
        assertTrue(AppRun.waitFor(() -> Constants.getInstance().connectType == 4098 && app.isGettedDamKey, 10000));
        assertTrue(AppRun.popupTexts().contains("连接成功"));
        String record = AppRun.cloud.lastRequest("cust/recordClientInfo.do");
        // The request body must carry the encoded zk_id and clienttype admin, and it is printed if
        // the check fails.
        assertTrue(record, record.contains("\"zk_id\":\"" + zkId + "\"") && record.contains("\"clienttype\":\"admin\""));
        // By now exactly one relay session is open, with at least one heartbeat.
        assertEquals(1, AppRun.cloud.relaySessions());
        assertTrue(AppRun.cloud.relayHeartbeats() >= 1);

        // the Running tab reads the light through the relay, and a tap switches it off
        Activity running = CloudSteps.tab(home, R.id.ic_running);
        ListView lights = running.findViewById(R.id.running_list);
        // The list fills asynchronously over the relay, hence the wait for its single row.
        assertTrue(AppRun.waitFor(() -> lights.getAdapter().getCount() == 1, 5000));
        assertTrue(AppRun.texts(running).contains("吊灯"));
        // getView builds the row for item 0, and clicking its power_layout must switch route 1 off
        // on the gateway.
        lights.getAdapter().getView(0, null, lights).findViewById(R.id.power_layout).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.gateway.isLightOn("A1B2", 1), 5000));

        CloudSteps.exit(home);
        // Exiting ends the relay session on the cloud side.
        assertTrue(AppRun.waitFor(() -> AppRun.cloud.relaySessions() == 0, 5000));
    }

    @Test
    public void aWrongAdminPasswordBringsThePromptAndTheRightOneConnects() throws Exception {
        // The two passwords differ, so the start-up login is refused and the password prompt
        // appears.
        CloudSteps.knownGatewayWanFirst("654321", "123456");
        HomeActivity home = AppRun.start();
        assertTrue(AppRun.waitFor(() -> home.dialog != null, 8000));
        assertTrue(AppRun.popupTexts().contains("密码错误"));
        assertTrue(AppRun.dialogTexts(home.dialog).contains("登录密码"));
        // A refused login opens no relay session.
        assertEquals(0, AppRun.cloud.relaySessions());

        ((EditText) home.dialog.findViewById(R.id.pwd_edit)).setText("123456");
        home.dialog.findViewById(R.id.confirmBtn).performClick();
        assertTrue(AppRun.waitFor(() -> Constants.getInstance().connectType == 4098 && app.isGettedDamKey, 10000));
        // After the right password, the gateway's stored password is its Des3 encoding.
        assertEquals(Des3.encode("123456"), DBManager.getInstance().qryZkPwdId(app.dev_key));
        CloudSteps.exit(home); // ends the heartbeat timer
    }

    @Test
    public void withTheCloudDownOrTheGatewayOfflineTheAppStaysDisconnected() throws Exception {
        String zkId = CloudSteps.knownGatewayWanFirst(null, "123456");
        // With the cloud stopped before start, the login dialog appears and then closes by itself,
        // and no key is obtained; the 15 s wait allows for this.
        AppRun.cloud.stop();
        HomeActivity home = AppRun.start();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.dialogTexts(login).contains("登录"));
        assertTrue(AppRun.waitFor(() -> !login.isShowing(), 15000));
        assertFalse(app.isGettedDamKey);

        // The cloud returns but marks the gateway offline. Connecting then shows 网关不在线 and opens
        // no relay session.
        AppRun.cloud.start(8989, 3345, "127.0.0.1", AppRun.gateway.port());
        AppRun.cloud.setGatewayOnline(zkId, false, null);
        home.getCurrentActivity().findViewById(R.id.bony_connect_btn).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().contains("网关不在线"), 8000));
        assertEquals(0, AppRun.cloud.relaySessions());
        assertFalse(app.isGettedDamKey);
    }
}
