/*
 * Tests the scene settings and switch scene settings screens, reached from the settings tab's
 * first list, with a known gateway and one room holding one light seeded through SceneSeed in
 * setUp. The first test reorders three scenes by a long-press drag, renames one, deletes one
 * behind the admin password and opens one. The second binds the light to a scene switch, tries it
 * at the gateway, saves it and checks the command sent. Tests that need more scenes or devices
 * seed them before AppRun.start(). The helpers read row names from the views, read the stored
 * order by sceneIndex and build the drag gesture.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activity.contextual.ContextualConfigActivity;
import com.elneria.tfzniot.ui.activity.contextual.SceneSeed;
import com.elneria.tfzniot.ui.activity.contextual.SwitchContextualConfigActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SceneSettingsTest {
    private String zk;
    private RoomInfo room;
    private DevInfo light;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        // The zk id that the seeded room, light and scenes are stored under.
        zk = AppRun.knownGateway();
        room = SceneSeed.room(zk, "客厅");
        // The only light: device code A1B2C3D4, route 1. Both tests attach it to a scene, and the
        // gateway checks are made by that code.
        light = SceneSeed.light(room, "吊灯", "A1B2C3D4", "1");
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void sceneSettingsReorderByDragRenameDeleteWithTheAdminPasswordAndOpenAScene() throws Exception {
        // Three scenes at sceneIndex 0, 1 and 2. Only 回家模式 includes the light's light_on function,
        // which is why its config screen later lists 客厅 and 吊灯.
        SceneSeed.scene(zk, "起床模式", "scene_01", 0);
        SceneInfo back = SceneSeed.scene(zk, "回家模式", "scene_04", 1);
        SceneSeed.include(back, light, DBManager.getInstance().qryFuncIdByDeviceIdAndType(light.deviceId, "light_on"));
        SceneSeed.scene(zk, "睡眠模式", "scene_08", 2);
        HomeActivity app = AppRun.start();
        assertTrue(AppRun.connected());
        Activity screen = settingsRow(app, 2, SettingContextualActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.contextual_list);
        // Rows are listed in sceneIndex order.
        assertEquals(Arrays.asList("起床模式", "回家模式", "睡眠模式"), names(list));

        // Holding row 0 and moving it over rows 1 and 2 carries 起床模式 to the end, so the order
        // 0,1,2 becomes 1,2,0. The new indexes are already in the DB when the next line checks,
        // while the list itself is polled because it redraws a moment later.
        drag(list, 0, 1, 2);
        assertEquals(Arrays.asList("回家模式", "睡眠模式", "起床模式"), storedOrder());
        assertTrue(AppRun.waitFor(() -> names(list).equals(Arrays.asList("回家模式", "睡眠模式", "起床模式")), 1000));

        // A long press shows the row's edit and delete buttons. Row 2 is now 起床模式, and it is
        // renamed 早安 through the name dialog.
        list.getChildAt(2).performLongClick();
        list.getChildAt(2).findViewById(R.id.edit_btn).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.name_edit) != null, 1000));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.name_edit)).setText("早安");
        rename.findViewById(R.id.confirmBtn).performClick();

        // Row 1 is now 睡眠模式. Deleting it asks for the admin password: 000000 is refused with a
        // toast and all three scenes remain, then 123456, typed into the same dialog, deletes the
        // scene.
        list.getChildAt(1).performLongClick();
        list.getChildAt(1).findViewById(R.id.del_btn).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pwd_edit) != null, 1000));
        Dialog delete = ShadowDialog.getLatestDialog();
        ((TextView) delete.findViewById(R.id.pwd_edit)).setText("000000");
        delete.findViewById(R.id.confirmBtn).performClick();
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        assertEquals(3, DBManager.getInstance().obtainSceneList(zk).size());
        ((TextView) delete.findViewById(R.id.pwd_edit)).setText("123456");
        delete.findViewById(R.id.confirmBtn).performClick();
        assertTrue(AppRun.waitFor(() -> names(list).equals(Arrays.asList("回家模式", "早安")), 1000));
        // The two scenes left hold indexes 0 and 1 with no gap; a stale index 2 would put
        // storedOrder() out of range.
        assertEquals(Arrays.asList("回家模式", "早安"), storedOrder());

        ((View) app.findViewById(R.id.ic_contextual).getParent()).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(app).containsAll(Arrays.asList("回家模式", "早安")), 1000));
        assertFalse(AppRun.texts(app).contains("睡眠模式"));

        // Clicking the first row opens 回家模式, the scene that includes the light.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ContextualConfigActivity config = AppRun.follow(ContextualConfigActivity.class);
        assertTrue(AppRun.texts(config).containsAll(Arrays.asList("回家模式", "客厅", "吊灯")));
        assertEquals(View.INVISIBLE, config.findViewById(R.id.pattern_item_cover).getVisibility());
    }

    @Test
    public void aSwitchButtonGetsItsLightsTriedThenStoredAndTheGatewayGetsTheHardScene() throws Exception {
        // A scene switch named 回家键 in the same room; row 3 of the settings list opens the switch
        // scene list, where it is the only entry.
        DevInfo button = SceneSeed.device(room, "dev_SwitchScene", "回家键", "5A5A5A5A", "1");
        HomeActivity app = AppRun.start();
        assertTrue(AppRun.connected());
        Activity screen = settingsRow(app, 3, SettingSwitchContextualActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.contextual_list);
        assertEquals(Arrays.asList("回家键"), names(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        SwitchContextualConfigActivity config = AppRun.follow(SwitchContextualConfigActivity.class);
        assertTrue(AppRun.texts(config).containsAll(Arrays.asList("回家键", "客厅", "吊灯")));

        // choose_layout opens the device list, where the first row is selected and its power
        // turned on; 执行 then tries the choice, which switches route 1 of the light on at the
        // gateway.
        config.findViewById(R.id.choose_layout).performClick();
        ListView devices = (ListView) config.findViewById(R.id.dev_list);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        devices.getChildAt(0).findViewById(R.id.power_layout).performClick();
        AppRun.withText(config.getWindow().getDecorView(), "执行").performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("A1B2C3D4", 1), 5000));

        AppRun.withText(config.getWindow().getDecorView(), "保存").performClick();
        assertEquals(DBManager.getInstance().qryFuncIdByDeviceIdAndType(light.deviceId, "light_on"),
                DBManager.getInstance().qryAssFuncScene(button.deviceId).get(0).funcId);
        assertTrue(AppRun.waitFor(() -> "01ffff".equals(AppRun.gateway.lastCommand("ca00")), 5000));

        // Opening the same button again shows its stored config with pattern_item_cover invisible.
        list.performItemClick(list.getChildAt(0), 0, 0);
        config = AppRun.follow(SwitchContextualConfigActivity.class);
        assertEquals(View.INVISIBLE, config.findViewById(R.id.pattern_item_cover).getVisibility());
    }

    @Test
    public void withoutScenesTheSceneSettingsSayThereAreNone() throws Exception {
        HomeActivity app = AppRun.start();
        assertTrue(AppRun.connected());
        // With no scenes seeded, the scene settings screen shows 暂无情景.
        assertTrue(AppRun.texts(settingsRow(app, 2, SettingContextualActivity.class)).contains("暂无情景"));
    }

    /** Settings tab, then the row at position of its first list, following the screen it opens. */
    private static <T extends Activity> T settingsRow(HomeActivity app, int position, Class<T> screen) {
        ((View) app.findViewById(R.id.ic_setting).getParent()).performClick();
        // The settings screen is fetched from the home activity's LocalActivityManager, looked up
        // by its class name.
        Activity settings = app.getLocalActivityManager().getActivity(SettingActivity.class.getName());
        ListView rows = (ListView) settings.findViewById(R.id.setting_list1);
        // position is passed both as the row's position and as its id.
        rows.performItemClick(rows.getChildAt(position), position, position);
        return AppRun.follow(screen);
    }

    /**
     * Reads pattern_name from each laid-out child in order, so only rows that are laid out as
     * child views are included.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.pattern_name)).getText().toString());
        }
        return out;
    }

    /**
     * Rebuilds the stored order by placing each scene name at its sceneIndex, which needs the
     * indexes to run from 0 to count-1; a gap leaves a null, and an index too high is out of
     * range. For example, indexes 2, 0 and 1 for 起床模式, 回家模式 and 睡眠模式 give [回家模式, 睡眠模式, 起床模式].
     */
    private List<String> storedOrder() {
        String[] byIndex = new String[DBManager.getInstance().obtainSceneList(zk).size()];
        for (SceneInfo s : DBManager.getInstance().obtainSceneList(zk)) {
            byIndex[s.sceneIndex] = s.sceneName;
        }
        return Arrays.asList(byIndex);
    }

    /** A finger held on row from for the long-press time, then moved over each of rows, then lifted. */
    private static void drag(ListView list, int from, int... rows) {
        // Every event shares the down time. The first move comes 10 ms after the long-press
        // timeout, so the hold lasts longer than a long press, and each later move over a row adds
        // 50 ms.
        long down = SystemClock.uptimeMillis();
        long t = down + android.view.ViewConfiguration.getLongPressTimeout() + 10;
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, middle(list, from), 0));
        // A 1 px move at that time, still over the starting row.
        list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, middle(list, from) + 1, 0));
        for (int row : rows) {
            t += 50;
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, middle(list, row), 0));
        }
        // The finger lifts over the last row, 50 ms after the last move, so rows must hold at
        // least one index.
        list.dispatchTouchEvent(MotionEvent.obtain(down, t + 50, MotionEvent.ACTION_UP, x, middle(list, rows[rows.length - 1]), 0));
    }

    /**
     * Vertical middle of a laid-out child, taken from its top and bottom; row is a child index,
     * not an adapter position.
     */
    private static float middle(ListView list, int row) {
        View v = list.getChildAt(row);
        return (v.getTop() + v.getBottom()) / 2f;
    }
}
