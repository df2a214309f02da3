/*
 * Tests adding a device to the "客厅" room stored in setUp. AddDevActivity lists models from the
 * cloud catalogue, and the user taps one and names it. Saving then either stores the device at
 * once or first asks for its address through a picker activity, a typed dialog or a transmitter
 * menu. Each test calls catalogue before openRoom, so the models are on the server when
 * AddDevActivity loads them. Results are read back through obtainDevList for the room and through
 * the room screen's texts.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.categorymodel.DevModelEle;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.ui.widget.wheel.AbstractWheel;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddDevTest {
    /**
     * Stored in setUp; stored() queries its roomId.
     */
    private RoomInfo room;
    /**
     * Set by openRoom; pick and the tests read texts from this screen.
     */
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

    /**
     * Counts catalogue calls in this test, so the third call gives its model the id "3" and 3 as
     * its last argument.
     */
    private int models;

    private void catalogue(String type, String name) {
        models++;
        // Every model goes into the one category "c1" named "常用设备".
        AppRun.cloud.addCatalogueModel("c1", "常用设备", 1,
                new DevModelEle(String.valueOf(models), "c1", type, type, name, "ic_light", "", models));
    }

    /** The room screen's "添加", the catalogue shown, a model tapped and named. */
    private AddDevActivity pick(String model, String name) throws Exception {
        Rooms.click(roomScreen, "添加");
        AddDevActivity add = AppRun.follow(AddDevActivity.class);
        // The failure message lists the screen's texts, and the wait allows 5000 ms for the
        // catalogue to load.
        assertTrue(model + " in " + AppRun.texts(add), AppRun.waitFor(() -> AppRun.texts(add).contains(model), 5000));
        // Tapping fills the name field with the model's name, which the next line overwrites.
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
        // A plain light needs no address, so saving finishes AddDevActivity. The room shows the
        // device with "学习", and version_num becomes 1.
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
        // The first pick loaded the catalogue while the cloud was up but saved nothing. With the
        // cloud stopped, the second opening must still list the model within 8000 ms and show a
        // toast starting "请求异常".
        AppRun.cloud.stop();
        Rooms.click(roomScreen, "添加");
        AddDevActivity again = AppRun.follow(AddDevActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(again).contains("单火开关"), 8000));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("请求异常"));
    }

    @Test
    public void aDeviceIsNotSavedWithoutAModelOrANameOrASecondSensorOfAKind() throws Exception {
        catalogue("dev_GanYing", "温湿度");
        // A sensor of type dev_GanYing is already in the room, so the third save is refused as a
        // duplicate and the room keeps 1 device.
        Rooms.dev(room, "温湿度", "dev_GanYing", null, "", "");
        openRoom();
        Rooms.click(roomScreen, "添加");
        AddDevActivity add = AppRun.follow(AddDevActivity.class);
        Rooms.click(add, "保存");
        assertEquals("请选择设备", Rooms.popText());
        // popGone between checks makes each popText read the popup just raised.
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

    @Test
    public void typesOnTheBusTakeTheirAddressFromTheirPicker() throws Exception {
        // type, picker, the code saved and what the name gains (wheels set to 5 and, where there is one, 2)
        Object[][] cases = {
                {"dev_CenterAirCondition", CenterConditionPickerActivity.class, "5-2", "2-5"},
                {"dev_GreeAirCondition", GreePickerActivity.class, "5-2", "2-5"},
                {"dev_CenterAirConditionH2M1C", H2M1PickerActivity.class, "5-2", "2-5"},
                {"dev_CenterAirCondition_MEDIA", MediaPickerActivity.class, "5-2", "2-5"},
                {"dev_newwind_aidishi", DevNewwindAidishiPickerActivity.class, "5", "5"},
                {"dev_LanSheNewWind", DevLanSheWindPickerActivity.class, "5", "5"},
                {"dev_BGMusic2", DevMusicPickerActivity.class, "5", "(5)"},
                {"dev_Warm", DevWarmPickerActivity.class, "5", "5"},
                {"dev_Warm_HL", DevWarmHLPickerActivity.class, "5", "5"},
                {"dev_HaiLinAirCondition", DevWKQHLPickerActivity.class, "5", "5"}};
        // All ten models are added before the room opens, so the catalogue holds every one of
        // them.
        for (int i = 0; i < cases.length; i++) {
            catalogue((String) cases[i][0], "型号" + i);
        }
        openRoom();
        for (int i = 0; i < cases.length; i++) {
            // Every pass adds to the same empty room, so stored().get(i) is the device saved in
            // pass i.
            AddDevActivity add = pick("型号" + i, "设备" + i);
            Rooms.click(add, "保存");
            @SuppressWarnings("unchecked")
            Activity picker = AppRun.follow((Class<Activity>) cases[i][1]);
            ((AbstractWheel) picker.findViewById(R.id.pattern)).setCurrentItem(5);
            if (picker.findViewById(R.id.temp) != null) {
                ((AbstractWheel) picker.findViewById(R.id.temp)).setCurrentItem(2);
            }
            Rooms.click(picker, "确定");
            // Passes the picker's result back to AddDevActivity, which then stores the device.
            Rooms.returnResult(add, picker);
            DevInfo saved = stored().get(i);
            assertEquals(cases[i][0], saved.deviceType);
            assertEquals(cases[i][0].toString(), cases[i][2], saved.deviceCode);
            // For i = 0 the room must show "设备0" + "2-5", that is "设备02-5".
            String shown = "设备" + i + cases[i][3];
            assertTrue(shown, AppRun.waitFor(() -> AppRun.texts(roomScreen).contains(shown), 2000));
        }
    }

    @Test
    public void theThermostatAndMeterAddressesAreTypedIntoADialog() throws Exception {
        catalogue("dev_YLTemp", "温控器");
        catalogue("dev_WaterMeter", "水表");
        openRoom();
        AddDevActivity add = pick("温控器", "地暖");
        Rooms.click(add, "保存");
        Dialog address = Rooms.dialogWith("输入温控器地址");
        // Three digits leave the dialog up and store nothing. "1234" is stored as "3412", its two
        // digit pairs swapped, while the room shows the typed "地暖(1234)".
        Rooms.answer(address, R.id.name_edit, "123");
        assertTrue(address.isShowing());
        assertTrue(stored().isEmpty());
        Rooms.answer(address, R.id.name_edit, "1234");
        assertEquals("3412", stored().get(0).deviceCode);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(roomScreen).contains("地暖(1234)"), 2000));
        add = pick("水表", "水表");
        Rooms.click(add, "保存");
        // The meter address "00012345" is stored as typed, and AddDevActivity finishes afterwards.
        Rooms.answer(Rooms.dialogWith("表地址"), R.id.name_edit, "00012345");
        assertEquals("00012345", stored().get(1).deviceCode);
        assertTrue(add.isFinishing());
    }

    @Test
    public void anIrDeviceIsBoundToTheChosenTransmitterWithItsTypesDefaultKeys() throws Exception {
        catalogue("dev_Custom_infrare2", "红外设备");
        Rooms.dev(room, "转发器", "dev_Custom_infrareGate2", "IRT001", "", "");
        openRoom();
        AddDevActivity add = pick("红外设备", "电视");
        Rooms.click(add, "保存");
        // The transmitter menu is a PopupWindow, taken as the latest one Robolectric recorded for
        // the application.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppRun.texts(menu).contains("转发器"));
        ((AbstractWheel) menu.findViewById(R.id.type_selector)).setCurrentItem(2);
        menu.findViewById(R.id.ok_btn).performClick();
        // Index 1, because the transmitter stored before openRoom sits at index 0.
        DevInfo tv = stored().get(1);
        assertEquals("IRT001-00000000", tv.deviceCode);
        assertEquals("003", tv.deviceRouteIndex);
        assertEquals("电源", DBManager.getInstance().qryFuncs(tv.deviceId).get(0).funcName);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(roomScreen).contains("电视"), 2000));
    }

    @Test
    public void aSeventhIrDeviceOfOneTypeIsRefused() throws Exception {
        catalogue("dev_Custom_infrare2", "红外设备");
        Rooms.dev(room, "转发器", "dev_Custom_infrareGate2", "IRT001", "", "");
        // Six devices of this type on route "002" of IRT001 are stored beforehand, so the seventh
        // is refused: the room keeps 7 devices (the transmitter and six) and AddDevActivity stays
        // open.
        for (int i = 0; i < 6; i++) {
            Rooms.dev(room, "风扇" + i, "dev_Custom_infrare2", "IRT001-00000000", "002", "");
        }
        openRoom();
        AddDevActivity add = pick("红外设备", "风扇6");
        Rooms.click(add, "保存");
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((AbstractWheel) menu.findViewById(R.id.type_selector)).setCurrentItem(1);
        menu.findViewById(R.id.ok_btn).performClick();
        assertEquals("同一种设备不能超过6个", Rooms.popText());
        assertEquals(7, stored().size());
        assertFalse(add.isFinishing());
    }
}
