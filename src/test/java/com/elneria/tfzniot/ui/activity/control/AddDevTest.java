package com.elneria.tfzniot.ui.activity.control;

import android.widget.EditText;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.categorymodel.DevModelEle;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddDevTest {
    private RoomInfo room;
    private RoomDevActivity roomScreen;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        room = Rooms.room("客厅", "0", 0);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private void openRoom() throws Exception {
        roomScreen = Rooms.openRoom(Rooms.devicesTab(Rooms.connected()), "客厅");
    }

    private void catalogue(String type, String name) {
        AppRun.cloud.addCatalogueModel("c1", "常用设备", 1, new DevModelEle("1", "c1", type, type, name, "ic_light", "", 1));
    }

    /** The room screen's "添加", the catalogue shown, a model tapped and named. */
    private AddDevActivity pick(String model, String name) throws Exception {
        Rooms.click(roomScreen, "添加");
        AddDevActivity add = Rooms.follow(AddDevActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(add).contains(model), 5000));
        tapModel(add, model);
        ((EditText) add.findViewById(R.id.dev_name_text)).setText(name);
        return add;
    }

    /** Taps a model: its name is put into the name field. */
    private static void tapModel(AddDevActivity add, String model) throws Exception {
        Rooms.click(add, model);
        EditText name = add.findViewById(R.id.dev_name_text);
        assertTrue(AppRun.waitFor(() -> model.equals(name.getText().toString()), 2000));
    }

    private ArrayList<DevInfo> stored() {
        return DBManager.getInstance().obtainDevList(room.roomId);
    }

    @Test
    public void aModelFromTheCloudCatalogueIsNamedSavedAndShownInTheRoom() throws Exception {
        catalogue("dev_Light", "单火开关");
        openRoom();
        AddDevActivity add = pick("单火开关", "吊灯");
        assertTrue(AppRun.texts(add).contains("常用设备"));
        Rooms.click(add, "保存");
        assertTrue(add.isFinishing());
        assertTrue(AppRun.waitFor(() -> AppRun.texts(roomScreen).contains("吊灯"), 2000));
        assertTrue(AppRun.texts(roomScreen).contains("学习"));
        assertEquals("dev_Light", stored().get(0).deviceType);
        assertEquals(1, DBManager.getInstance().qryRoomDevCountById(room.roomId));
        assertEquals(1, SystemPreference.getInt(RuntimeEnvironment.getApplication(), "version_num"));
    }

    @Test
    public void withoutTheCloudTheCachedCatalogueIsShown() throws Exception {
        catalogue("dev_Light", "单火开关");
        openRoom();
        pick("单火开关", "吊灯");
        AppRun.cloud.stop();
        Rooms.click(roomScreen, "添加");
        AddDevActivity again = Rooms.follow(AddDevActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(again).contains("单火开关"), 8000));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("请求异常"));
    }

    @Test
    public void aDeviceIsNotSavedWithoutAModelOrANameOrASecondSensorOfAKind() throws Exception {
        catalogue("dev_GanYing", "温湿度");
        Rooms.dev(room, "温湿度", "dev_GanYing", null, "", "");
        openRoom();
        Rooms.click(roomScreen, "添加");
        AddDevActivity add = Rooms.follow(AddDevActivity.class);
        Rooms.click(add, "保存");
        assertEquals("请选择设备", Rooms.popText());
        Rooms.popGone();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(add).contains("温湿度"), 5000));
        tapModel(add, "温湿度");
        ((EditText) add.findViewById(R.id.dev_name_text)).setText("");
        Rooms.click(add, "保存");
        assertEquals("请输入设备名称", Rooms.popText());
        Rooms.popGone();
        ((EditText) add.findViewById(R.id.dev_name_text)).setText("温湿度2");
        Rooms.click(add, "保存");
        assertEquals("不能重复添加温湿度", Rooms.popText());
        assertEquals(1, stored().size());
    }
}
