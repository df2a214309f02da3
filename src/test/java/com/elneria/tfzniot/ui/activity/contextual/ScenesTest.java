/*
 * Seeds rooms, devices, functions and scenes through SceneSeed for the gateway id that
 * knownGateway returns, then drives the Scenes tab. It runs and renames a scene from its tile,
 * adds a scene and configures it device by device, and checks what AddPatternActivity refuses
 * before saving. Outcomes are read both from the gateway AppRun runs (light state, dimming level,
 * last IR code) and from DBManager. scenesTab and tile are package-visible, so PM25Test reaches
 * its tile the same way.
 */
package com.elneria.tfzniot.ui.activity.contextual;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activity.control.TVRCPanelActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    /**
     * The gateway id from knownGateway; every seeded row and each scene query uses it.
     */
    private String zk;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        // Running knownGateway in setUp lets each test's start connect without the question, which
        // AppRun.connected() then asserts.
        zk = AppRun.knownGateway();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void aTileRunsEachStoredFunctionAndALongPressRenamesIt() throws Exception {
        RoomInfo room = SceneSeed.room(zk, "客厅");
        // SceneSeed.light also stores light_on and light_off, so the scene can include the
        // light_on id queried below. The dimmer and TV get their functions inline: dimming with
        // "60", and ir_normal with "1a2b".
        DevInfo light = SceneSeed.light(room, "吊灯", "A1B2C3D4", "1");
        DevInfo dimmer = SceneSeed.device(room, "dev_DimmingLight", "筒灯", "D1D2D3D4", "2");
        // The TV has an empty code and route.
        DevInfo tv = SceneSeed.device(room, "dev_TV", "电视", "", "");
        SceneInfo home = SceneSeed.scene(zk, "回家模式", "scene_04", 0);
        SceneSeed.include(home, light, DBManager.getInstance().qryFuncIdByDeviceIdAndType(light.deviceId, "light_on"));
        SceneSeed.include(home, dimmer, SceneSeed.func(dimmer, 0, "dimming", "60").funcId);
        SceneSeed.include(home, tv, SceneSeed.func(tv, 0, "ir_normal", "1a2b").funcId);

        HomeActivity app = AppRun.start();
        assertTrue(AppRun.connected());
        assertTrue(AppRun.texts(app).contains("回家模式"));
        // The first seeded scene is tile 2, since position 0 is the health tile and position 1 the
        // intercom tile.
        tile(app, 2).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.dialogTexts(ask).contains("确认执行情景模式:'回家模式'么?"));
        ask.findViewById(R.id.confirmBtn).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("A1B2C3D4", 1)
                && AppRun.gateway.lightLevel("D1D2D3D4", 2) == 60
                && "1a2b".equals(AppRun.gateway.lastIrCode("000.000.000.000")), 8000));

        // The long press opens a menu; edit_name_btn then opens the rename dialog, which becomes
        // the latest dialog.
        tile(app, 2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_name_btn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.name_edit)).setText("到家");
        rename.findViewById(R.id.confirmBtn).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(app).contains("到家"), 1000));
        // The new name must reach the stored scene as well as the tile.
        assertEquals("到家", DBManager.getInstance().obtainSceneList(zk).get(0).sceneName);
    }

    @Test
    public void anAddedSceneIsConfiguredRoomByRoomTriedAndSaved() throws Exception {
        RoomInfo room = SceneSeed.room(zk, "客厅");
        DevInfo light = SceneSeed.light(room, "吊灯", "A1B2C3D4", "1");
        DevInfo tv = SceneSeed.device(room, "dev_TV", "电视", "", "");
        // The TV's function id is kept to compare with the second saved association.
        long power = SceneSeed.func(tv, 0, "ir_normal", "1a2b").funcId;
        HomeActivity app = AppRun.start();
        assertTrue(AppRun.connected());

        AppRun.withText(scenesTab(app).getWindow().getDecorView(), "添加").performClick();
        AddPatternActivity add = AppRun.follow(AddPatternActivity.class);
        GridView types = (GridView) add.findViewById(R.id.pattern_grid);
        // Grid item 3 is the preset that names the scene "回家模式", which the Scenes tab must show
        // once the confirm opens the configuration screen.
        types.performItemClick(types.getChildAt(3), 3, 3);
        AppRun.withText(add.getWindow().getDecorView(), "保存").performClick();
        Dialog added = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.dialogTexts(added).contains("模式添加成功，请进行配置"));
        added.findViewById(R.id.confirmBtn).performClick();
        ContextualConfigActivity config = AppRun.follow(ContextualConfigActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(app).contains("回家模式"), 1000));

        // choose_layout opens the device list. Item 0 is the light, which its power_layout
        // switches on; item 1 is the TV, which opens its remote panel.
        config.findViewById(R.id.choose_layout).performClick();
        ListView devices = (ListView) config.findViewById(R.id.dev_list);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        devices.getChildAt(0).findViewById(R.id.power_layout).performClick();
        devices.performItemClick(devices.getChildAt(1), 1, 1);
        Activity panel = AppRun.follow(TVRCPanelActivity.class);
        // close_btn and status_btn on the panel pick the TV's function and set the panel's result.
        panel.findViewById(R.id.close_btn).performClick();
        panel.findViewById(R.id.status_btn).performClick();
        // Robolectric does not return a finished activity's result by itself, so the panel's
        // result code and intent are handed to the configuration screen here.
        Shadows.shadowOf(config).receiveResult(panel.getIntent(), Shadows.shadowOf(panel).getResultCode(),
                Shadows.shadowOf(panel).getResultIntent());
        // "执行" runs the configured functions before saving, so both the light and the IR code must
        // arrive at the gateway.
        AppRun.withText(config.getWindow().getDecorView(), "执行").performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("A1B2C3D4", 1)
                && "1a2b".equals(AppRun.gateway.lastIrCode("000.000.000.000")), 5000));

        AppRun.withText(config.getWindow().getDecorView(), "保存").performClick();
        SceneInfo saved = DBManager.getInstance().obtainSceneList(zk).get(0);
        ArrayList<AssFuncScene> funcs = DBManager.getInstance().qryAssFuncScene(saved.sceneId);
        // Saving stores two associations in the order they were configured: the light's light_on
        // first, then the TV's power function.
        assertEquals(2, funcs.size());
        assertEquals(DBManager.getInstance().qryFuncIdByDeviceIdAndType(light.deviceId, "light_on"), funcs.get(0).funcId);
        assertEquals(power, funcs.get(1).funcId);
    }

    @Test
    public void addingAsksForATypeAndANameAndATakenNameGivesASceneOfItsOwn() throws Exception {
        RoomInfo room = SceneSeed.room(zk, "客厅");
        DevInfo light = SceneSeed.light(room, "吊灯", "A1B2C3D4", "1");
        SceneInfo first = SceneSeed.scene(zk, "回家模式", "scene_04", 0);
        SceneSeed.include(first, light, DBManager.getInstance().qryFuncIdByDeviceIdAndType(light.deviceId, "light_on"));
        HomeActivity app = AppRun.start();
        assertTrue(AppRun.connected());

        AppRun.withText(scenesTab(app).getWindow().getDecorView(), "添加").performClick();
        // Peeking leaves the started intent in place for follow below, and keeps its requestCode
        // for deliverResult later.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(app).peekNextStartedActivityForResult();
        AddPatternActivity add = AppRun.follow(AddPatternActivity.class);
        View save = AppRun.withText(add.getWindow().getDecorView(), "保存");
        save.performClick();
        // Saving with no type chosen puts up "请选择模式".
        assertTrue(AppRun.popupTexts().contains("请选择模式"));
        GridView custom = (GridView) add.findViewById(R.id.custom_pattern_grid);
        // Item 1 of the custom grid fills the name field with "自定义".
        custom.performItemClick(custom.getChildAt(1), 1, 1);
        EditText name = (EditText) add.findViewById(R.id.pattern_name_text);
        assertEquals("自定义", name.getText().toString());
        name.setText("");
        // Waiting for the earlier popup to go means the next popupTexts check sees only the new
        // one.
        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().isEmpty(), 3000));
        save.performClick();
        assertTrue(AppRun.popupTexts().contains("请输入模式名称"));
        name.setText("回家模式");
        save.performClick();
        // Even with the taken name "回家模式" and the dialog that follows cancelled, the result
        // delivered below still adds a scene of its own.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        // The result goes to the Scenes tab, which is looked up by its class name inside
        // HomeActivity.
        AppRun.deliverResult(app, ContextualActivity.class.getName(), asked.requestCode, add);
        // Two tiles now read "回家模式".
        assertTrue(AppRun.waitFor(() -> Collections.frequency(AppRun.texts(app), "回家模式") == 2, 1000));
        ArrayList<SceneInfo> scenes = DBManager.getInstance().obtainSceneList(zk);
        // The new scene is stored second with icon scene_cust_02 and index 1. The first scene
        // keeps its one association, and the new one has none.
        assertEquals("scene_cust_02", scenes.get(1).sceneIcon);
        assertEquals(1, scenes.get(1).sceneIndex);
        assertEquals(1, DBManager.getInstance().qryAssFuncScene(first.sceneId).size());
        assertTrue(DBManager.getInstance().qryAssFuncScene(scenes.get(1).sceneId).isEmpty());
    }

    static ContextualActivity scenesTab(HomeActivity app) {
        // The tab's id in the LocalActivityManager is ContextualActivity's class name.
        return (ContextualActivity) app.getLocalActivityManager().getActivity(ContextualActivity.class.getName());
    }

    static View tile(HomeActivity app, int position) {
        RecyclerView list = (RecyclerView) scenesTab(app).findViewById(R.id.contextual_list);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // tile must be on screen when this is called.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
