/*
 * Exercises the IR remote panels with the gateway's IR transponder. The free-form panel adds a
 * key, learns it when the remote key is pressed at the gateway, then sends the learned slot. A
 * study with no key press times out, and a send to a transponder the gateway does not know only
 * raises a reconnect broadcast. In scene editing, each remote panel records one key, hands it back
 * to the scene configuration, and the saved scene links exactly those keys. Activities built
 * through open() are collected in opened so tearDown can end them before AppRun.stop().
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activity.contextual.ContextualConfigActivity;
import com.elneria.tfzniot.ui.activity.contextual.SceneSeed;
import com.elneria.tfzniot.ui.activity.setting.SettingActivity;
import com.elneria.tfzniot.ui.activity.setting.SettingContextualActivity;
import com.elneria.tfzniot.ui.widget.wheel.AbstractWheel;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IR remotes: the free-form panel learns keys through the transponder and sends them; the remotes record a learned key in scene editing. */
@RunWith(RobolectricTestRunner.class)
public class RemotePanelsTest {
    /**
     * Every controller built by open(), kept so tearDown can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        // An activity may already have ended, for example one closed by its own 保存, so each
        // teardown failure is caught and the loop goes on to the rest.
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended
            }
        }
        AppRun.stop();
    }

    @Test
    public void theFreeFormPanelLearnsAKeyThroughTheTransponderAndSendsIt() throws Exception {
        freeForm("5A5A0001");
        // The gateway learns of transponder 5A5A0001 with the same 33 passed to Rooms.dev in
        // freeForm; without this call the send would go unanswered, as in the next test.
        AppRun.gateway.addDevice("5A5A0001", 33);
        CustomRCPanelActivity panel = openFreeForm();
        addKey(panel, "开机");
        Rooms.click(panel, "开机");
        // A key with nothing stored opens the study dialog instead of sending.
        assertTrue(AppRun.dialogTexts(AppRun.shownDialog()).contains("请对准设备按下遥控器按键进行学习"));
        // Presses TV-POWER on the remote at the gateway's IR module; the wait must report true
        // within 3000 ms.
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.ir.remoteKey("TV-POWER"), 3000));
        assertTrue(AppRun.waitFor(() -> Rooms.popText().contains("学习成功"), 3000));
        // The success message is followed by the study dialog closing.
        assertNull(AppRun.shownDialog());
        String slot = stored(panel, "开机");
        // A successful study leaves a non-empty storage value on the key; an unlearned key keeps
        // "".
        assertFalse(slot.isEmpty());

        Rooms.click(panel, "开机");
        assertTrue(AppRun.waitFor(() -> "TV-POWER".equals(AppRun.gateway.ir.lastSent()), 3000));
        // The gateway receives the slot as hex with no leading zeros: a stored "0a" parses to 10
        // and is sent as "a".
        assertEquals(Integer.toHexString(Integer.parseInt(slot, 16)), AppRun.gateway.lastIrCode("5A5A0001"));
    }

    @Test
    public void aStudyWithoutARemoteKeyTimesOutAndATransponderTheGatewayLacksLeavesTheSendUnanswered() throws Exception {
        // Transponder 5A5A0009 is never added to the gateway, so the gateway lacks it.
        DevInfo dev = freeForm("5A5A0009");
        key(dev, 100, "ir_custom", "开机", "TV-POWER");
        key(dev, 101, "ir_custom", "静音", null);
        CustomRCPanelActivity panel = openFreeForm();
        Rooms.click(panel, "静音");
        assertTrue(AppRun.dialogTexts(AppRun.shownDialog()).contains("请对准设备按下遥控器按键进行学习"));
        // With no remote key pressed, the study dialog must close by itself within 8000 ms.
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() == null, 8000));
        assertFalse(Rooms.popText().contains("学习成功"));
        assertEquals("", stored(panel, "静音"));

        // A 1000 ms socket timeout lets the unanswered send give up within the 4000 ms wait below.
        Constants.getInstance().soTimeout = 1000;
        Rooms.click(panel, "开机");
        // The failed send is seen as a HomeActivity.TO_CONNECT broadcast, and no IR code reached
        // the module.
        assertTrue(AppRun.waitFor(() -> asked(HomeActivity.TO_CONNECT), 4000));
        assertNull(AppRun.gateway.ir.lastSent());
    }

    @Test
    public void inSceneEditingEachRemoteRecordsALearnedKeyThatTheSceneThenSends() throws Exception {
        // The room, the three remotes with their learned keys and the scene are all stored under
        // the known gateway before the app starts.
        String zk = AppRun.knownGateway();
        RoomInfo room = SceneSeed.room(zk, "客厅");
        DevInfo ac = SceneSeed.device(room, "dev_AirCondition", "空调", "", "");
        long acOn = key(ac, 0, "ir_normal", "开", "AC-ON");
        DevInfo box = SceneSeed.device(room, "dev_XiaoMi", "小米盒子", "", "");
        long boxPower = key(box, 0, "ir_normal", "电源", "BOX-POWER");
        key(box, 6, "ir_normal", "上", "BOX-UP");
        DevInfo free = SceneSeed.device(room, "dev_Custom", "遥控面板", "", "");
        long freeKey = key(free, 100, "ir_custom", "开机", "TV-POWER");
        SceneInfo scene = SceneSeed.scene(zk, "回家模式", "scene_04", 0);
        HomeActivity app = AppRun.start();
        assertTrue(AppRun.connected());
        ((View) app.findViewById(R.id.ic_setting).getParent()).performClick();
        ListView rows = app.getLocalActivityManager().getActivity(SettingActivity.class.getName()).findViewById(R.id.setting_list1);
        Rooms.tapItem(rows, 2);
        ListView scenes = AppRun.follow(SettingContextualActivity.class).findViewById(R.id.contextual_list);
        Rooms.tapItem(scenes, 0);
        ContextualConfigActivity config = AppRun.follow(ContextualConfigActivity.class);
        config.findViewById(R.id.choose_layout).performClick();
        ListView devices = config.findViewById(R.id.dev_list);

        // Devices are tapped by position in the order they were seeded: air conditioner 0, box 1,
        // free-form remote 2.
        Rooms.tapItem(devices, 0);
        AirConditionRCPanelActivity acPanel = open(AirConditionRCPanelActivity.class);
        Rooms.click(acPanel, "添加自定义按键");
        // The picker's wheels, pattern 1 and temperature 3, make the custom key shown as "制热/26℃".
        AirConditionPickerActivity picker = open(AirConditionPickerActivity.class);
        ((AbstractWheel) picker.findViewById(R.id.pattern)).setCurrentItem(1);
        ((AbstractWheel) picker.findViewById(R.id.temp)).setCurrentItem(3);
        Rooms.click(picker, "确定");
        // Hands the picker's result back to the air-conditioner panel, which then shows the new
        // custom key.
        Rooms.returnResult(acPanel, picker);
        acPanel.findViewById(R.id.open_btn).performClick();
        // The open key was pressed before this custom key, and the final check expects acOn, the 开
        // key, to be the one stored for this panel.
        Rooms.click(acPanel, "制热/26℃");
        save(config, acPanel);

        Rooms.tapItem(devices, 1);
        MilletBoxRCPanelActivity boxPanel = open(MilletBoxRCPanelActivity.class);
        // an arrow key has no highlight; the power key picked after it is the one kept
        boxPanel.findViewById(R.id.up_btn).performClick();
        boxPanel.findViewById(R.id.close_btn).performClick();
        save(config, boxPanel);
        Rooms.tapItem(devices, 2);
        CustomRCPanelActivity freePanel = open(CustomRCPanelActivity.class);
        // The free-form panel's keys appear only after a wait; clicking before 开机 is shown would
        // find no view.
        assertTrue(AppRun.waitFor(() -> AppRun.withText(freePanel.getWindow().getDecorView(), "开机") != null, 2000));
        Rooms.click(freePanel, "开机");
        save(config, freePanel);

        // 执行 runs the scene, and the gateway's IR module must report BOX-POWER as its last send.
        Rooms.click(config, "执行");
        assertTrue(AppRun.waitFor(() -> "BOX-POWER".equals(AppRun.gateway.ir.lastSent()), 5000));
        Rooms.click(config, "保存");
        HashSet<Long> kept = new HashSet<Long>();
        for (AssFuncScene a : DBManager.getInstance().qryAssFuncScene(scene.sceneId)) {
            kept.add(a.funcId);
        }
        // The scene must hold exactly the three chosen keys: 开, 电源 and 开机. The box's 上 key,
        // pressed before 电源, is not among them.
        assertEquals(new HashSet<Long>(Arrays.asList(acOn, boxPower, freeKey)), kept);
    }

    /** The room 客厅 with a transponder of this code and a free-form remote (灵活面板); returns the remote. */
    private static DevInfo freeForm(String transponder) {
        // The transponder is added as a 温湿度 device carrying the given code; the remote itself is
        // stored without one.
        RoomInfo room = Rooms.room("客厅", "0", 2);
        Rooms.dev(room, "温湿度", "dev_WXWenShiDu", transponder, "01", "33");
        return Rooms.dev(room, "遥控面板", "dev_Custom", null, "", "");
    }

    /** The Devices tab, the room 客厅, and its free-form remote opened from the list. */
    private CustomRCPanelActivity openFreeForm() throws Exception {
        // Waits up to 3000 ms for exactly one row, the free-form remote, since the transponder is
        // not listed there.
        RoomDevActivity screen = Rooms.openRoom(Rooms.devicesTab(Rooms.connected()), "客厅");
        ListView others = screen.findViewById(R.id.room_dev_other_list);
        assertTrue(AppRun.waitFor(() -> others.getChildCount() == 1, 3000));
        Rooms.tapItem(others, 0);
        return open(CustomRCPanelActivity.class);
    }

    /** 添加按键 → 按键一, named name, then 取消 of the key styles. */
    private static void addKey(CustomRCPanelActivity panel, String name) throws Exception {
        // The key-style dialog stays open while the name dialog is answered, so 取消 is clicked on
        // that same dialog afterwards.
        Rooms.click(panel, "添加按键");
        Dialog styles = AppRun.shownDialog();
        AppRun.click(styles.getWindow().getDecorView(), "按键一");
        Rooms.answer(AppRun.shownDialog(), R.id.name_edit, name);
        AppRun.click(styles.getWindow().getDecorView(), "取消");
        assertTrue(AppRun.texts(panel).contains(name));
    }

    /** The storage value the app keeps for the key named name of the panel's device. */
    private static String stored(CustomRCPanelActivity panel, String name) {
        // Reads the device from the panel's own "dev_info" extra and then finds the key by name in
        // the database.
        DevInfo dev = (DevInfo) panel.getIntent().getSerializableExtra("dev_info");
        for (FuncInfo f : DBManager.getInstance().qryFuncs(dev.deviceId)) {
            if (name.equals(f.funcName)) {
                return f.funcStorageVal;
            }
        }
        // A missing key fails the test instead of returning null.
        throw new AssertionError("no key " + name);
    }

    /** A key of dev, learned into a new slot of the transponder as a study leaves it (remoteCode null: not learned); returns its id. */
    private static long key(DevInfo dev, int code, String type, String name, String remoteCode) {
        // A learned key takes the slot returned by ir.learn, and an unlearned one keeps "". The
        // fourth-from-last argument is code % 100: 100 gives 0, 101 gives 1, 6 gives 6.
        FuncInfo f = new FuncInfo(code, 0, name, type, "ab2530", 1, remoteCode == null ? "" : AppRun.gateway.ir.learn(remoteCode),
                dev.deviceId, code % 100, dev.zkId, 0L);
        DBManager.getInstance().addDevFunc(f);
        // The id is read after addDevFunc, and the scene test compares these ids with the keys the
        // scene stores.
        return f.funcId;
    }

    /** The panel's 保存 hands the recorded key back to the scene configuration. */
    private static void save(Activity config, Activity panel) {
        Rooms.click(panel, "保存");
        // Passes the panel's result to the scene configuration.
        Rooms.returnResult(config, panel);
    }

    /** Follows the app's last start to cls; it is ended (pause, stop, destroy) after the test, as Android ends it. */
    private <T extends Activity> T open(Class<T> cls) {
        // Takes the app's next started intent and checks its target, then builds the activity from
        // that intent so its extras, such as "dev_info", reach it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        opened.add(c);
        return c.get();
    }

    private static boolean asked(String action) {
        // Searches every broadcast sent since the test began, not just the latest one.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
