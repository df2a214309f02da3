package com.elneria.tfzniot.ui.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.SwitchScene;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppRun;
import host.CloudSteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings → 上传配置 (saveMany) and 下载配置 (getTableByKey): the configuration kept at the cloud. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    private DBManager db;
    private HomeActivity home;
    private Activity setting;
    private String zk;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        db = DBManager.getInstance();
        home = AppRun.startConnected();
        // The DB rows use the key in plain form as their zk id, while the cloud is given the
        // encoded form.
        zk = BoniApplication.getInstance().dev_key;
        AppRun.cloud.addGateway(Des3.encode(zk), Des3.encode("123456"));
        setting = CloudSteps.tab(home, R.id.ic_setting);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void anUploadedConfigurationComesBackOnAnotherInstall() throws Exception {
        RoomInfo room = new RoomInfo("客厅", "ic_parlor", "0", 1, 0L, zk);
        db.addRoom(room);
        DevInfo dev = new DevInfo("吊灯", room.roomId, "dev_Light", "Y", "1", "", "ic_light", 0L, zk, "A1B2", "3", 0L);
        db.addDev(dev);
        // Each row takes ids read from objects stored before it, which is why they are built in
        // this order.
        FuncInfo on = new FuncInfo(0, 0, "开", "light_on", "", 0, "SPTP-1", dev.deviceId, 0, zk, 0L);
        db.addDevFunc(on);
        SceneInfo scene = new SceneInfo("回家", "scene_01", 0L, zk, 1);
        db.addScene(scene);
        db.saveAssFuncScene(new AssFuncScene(on.funcId, room.roomId, scene.sceneId, dev.deviceId, 0, 0, zk, 0L));
        db.saveSwitchScene(new SwitchScene(scene.sceneId, zk, "B3C4", "1", "dev_Light", dev.deviceId, 0L, room.roomId, "开", "", "", null));

        // Upload asks for the admin password, and 123456 matches the one registered at the cloud
        // in setUp.
        upload("123456");
        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().contains("上传完成"), 5000));
        // After upload, each kind of row has a positive server id from the cloud; the room's id is
        // kept so the test can check that the download returns the same record.
        long roomServerId = db.obtainRoomList(zk).get(0).serverId;
        assertTrue(roomServerId > 0 && db.obtainDevList(room.roomId).get(0).serverId > 0
                && db.qryFuncs(dev.deviceId).get(0).serviceId > 0 && db.obtainSceneList(zk).get(0).serverId > 0
                && db.qryAssFuncScene(scene.sceneId).get(0).serverId > 0);

        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().isEmpty(), 3000));

        db.clearAllRooms(zk); // another install of the app: nothing configured
        Activity rooms = CloudSteps.tab(home, R.id.ic_control);
        // The control tab no longer lists the room, so anything shown after the download came from
        // the cloud.
        assertFalse(AppRun.texts(rooms).contains("客厅"));

        CloudSteps.tab(home, R.id.ic_setting);
        // Row 5 of setting_list1 downloads the configuration and asks for confirmation with 同步.
        CloudSteps.tapRow((ListView) setting.findViewById(R.id.setting_list1), 5);
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "同步");
        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().contains("同步完成"), 5000));
        // The room comes back with the server id assigned at upload, and the other rows are found
        // again under the same local deviceId and sceneId they were queried by before.
        assertEquals(roomServerId, db.obtainRoomList(zk).get(0).serverId);
        DevInfo back = db.obtainDevList(room.roomId).get(0);
        assertEquals("吊灯", back.deviceName);
        assertEquals("A1B2", back.deviceCode);
        assertEquals("开", db.qryFuncs(dev.deviceId).get(0).funcName);
        assertEquals(1, db.qryAssFuncScene(scene.sceneId).size());
        assertEquals("B3C4", db.qrySwitchScene(zk).get(0).switchDeviceId);
        Activity roomsAgain = CloudSteps.tab(home, R.id.ic_control); // refreshed while away
        assertTrue(AppRun.waitFor(() -> AppRun.texts(roomsAgain).contains("客厅"), 2000));
        // The scene tab lists the downloaded scene as well.
        Activity scenes = CloudSteps.tab(home, R.id.ic_contextual);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(scenes).contains("回家"), 2000));
    }

    @Test
    public void aWrongPasswordUploadsNothingAndAnEmptyCloudHasNothingToDownload() throws Exception {
        upload("111111");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast().toString());
        assertNull(AppRun.cloud.lastRequest("cust/saveMany.do"));

        // With nothing uploaded for this gateway, the download reports 同步失败.
        CloudSteps.tapRow((ListView) setting.findViewById(R.id.setting_list1), 5);
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "同步");
        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().contains("同步失败"), 5000));
    }

    /**
     * Taps row 4 of setting_list1, checks by its 上传配置信息 text that the latest dialog is the upload
     * one, then types the password and confirms.
     */
    private void upload(String pwd) {
        CloudSteps.tapRow((ListView) setting.findViewById(R.id.setting_list1), 4);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.dialogTexts(ask).contains("上传配置信息"));
        ((EditText) ask.findViewById(R.id.pwd_edit)).setText(pwd);
        ask.findViewById(R.id.confirmBtn).performClick();
    }
}
