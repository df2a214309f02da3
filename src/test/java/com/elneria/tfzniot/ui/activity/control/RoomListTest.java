/*
 * Robolectric tests of the Devices tab's room grid and of the add-room screen, driven through the
 * connected app as a user drives them. Each test stores its rooms through Rooms.room before
 * opening the tab. It then checks the card texts, the rooms that DBManager keeps under the
 * gateway's key, and the pop-up notes and toasts. Adding a room goes from the 添加 button to
 * AddRoomActivity, whose result is handed back with Rooms.returnResult before the grid is checked.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoomListTest {
    @Before
    public void setUp() throws Exception {
        // Runs before any room is stored, because Rooms.room takes AppRun.gateway's key.
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void roomCardsShowTheDeviceCountAndTheGatewaysSensorReadings() throws Exception {
        // The card shows IR index "2" as 3路, that is the index plus one, next to a device count of
        // 4.
        RoomInfo room = Rooms.room("客厅", "2", 4);
        Rooms.dev(room, "温湿度", "dev_WXWenShiDu", "A0000001", "01", "33");
        Rooms.dev(room, "PM2.5", "dev_pm2.5", "A0000002", "01", "34");
        Rooms.dev(room, "光感", "dev_guanggan", "A0000003", "01", "35");
        Rooms.dev(room, "甲醛", "dev_JiaQuan", "A0000004", "01", "36");
        // Readings are set on the gateway at slots 33 to 36, the storage slots of the four
        // sensors; only the sensor at slot 36 is also registered as a device.
        AppRun.gateway.setSensor(33, "00ff0258");
        AppRun.gateway.setSensor(34, "00230000");
        AppRun.gateway.setSensor(35, "00320000");
        AppRun.gateway.addDevice("A0000004", 36);
        AppRun.gateway.setSensor(36, "00640000");
        RoomListActivity rooms = Rooms.devicesTab(Rooms.connected());
        // Once the first reading shows, the rest of the card is checked directly, except the
        // slot-36 value, which gets its own wait.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rooms).contains("25.5℃/60.0%"), 5000));
        assertTrue(AppRun.texts(rooms).containsAll(Arrays.asList("客厅", "设备: 4/IR: 3路", "35ug/m³", "明 50")));
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rooms).contains("100"), 3000));
    }

    @Test
    public void aRoomAddedWithThePlusButtonTakesTheFirstFreeIrIndexAndShowsInTheGrid() throws Exception {
        // The stored rooms hold IR indexes 0 and 2, so the first free index is 1.
        Rooms.room("客厅", "0", 0);
        Rooms.room("书房", "2", 0);
        RoomListActivity rooms = Rooms.devicesTab(Rooms.connected());
        Rooms.click(rooms, "添加");
        AddRoomActivity add = AppRun.follow(AddRoomActivity.class);
        // Grid cell 1 fills the name field with 卧室, which the test then replaces.
        Rooms.tapItem((GridView) add.findViewById(R.id.room_grid), 1);
        assertEquals("卧室", ((EditText) add.findViewById(R.id.room_name_text)).getText().toString());
        ((EditText) add.findViewById(R.id.room_name_text)).setText("主卧");
        Rooms.click(add, "保存");
        // The success dialog is closed with 取消, and then the finished activity's result is handed
        // to the room list as Android would hand it.
        Dialog done = Rooms.dialogWith("房间添加成功，请添加设备");
        AppRun.click(done.getWindow().getDecorView(), "取消");
        Rooms.returnResult(rooms, add);
        // The card shows the new IR index 1 as 2路.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rooms).containsAll(Arrays.asList("主卧", "设备: 0/IR: 2路")), 2000));
        ArrayList<RoomInfo> stored = DBManager.getInstance().obtainRoomList(AppRun.gateway.fixedKeyHex());
        // The new room is the third one stored, and it took index "1".
        assertEquals("主卧", stored.get(2).roomName);
        assertEquals("1", stored.get(2).roomIrIndex);
    }

    @Test
    public void aRoomIsNotSavedWithoutAChoiceOrAName() throws Exception {
        RoomListActivity rooms = Rooms.devicesTab(Rooms.connected());
        Rooms.click(rooms, "添加");
        AddRoomActivity add = AppRun.follow(AddRoomActivity.class);
        // Saving without a grid choice is refused first; popGone waits for that note to close,
        // because a new note asked for while one shows only closes it.
        Rooms.click(add, "保存");
        assertEquals("请选择房间", Rooms.popText());
        Rooms.popGone();
        Rooms.tapItem((GridView) add.findViewById(R.id.room_grid), 0);
        ((EditText) add.findViewById(R.id.room_name_text)).setText("");
        Rooms.click(add, "保存");
        assertEquals("请输入房间名称", Rooms.popText());
        // Neither refused save stores a room.
        assertTrue(DBManager.getInstance().obtainRoomList(AppRun.gateway.fixedKeyHex()).isEmpty());
    }

    @Test
    public void noRoomIsAddedOnceAllTwentyEightIrIndexesAreTaken() throws Exception {
        // Indexes 0 to 27 give 28 rooms that take every index, so the next save is refused with
        // 房间数量达到上限 and the count stays at 28.
        for (int i = 0; i <= 27; i++) {
            Rooms.room("房间" + i, String.valueOf(i), 0);
        }
        RoomListActivity rooms = Rooms.devicesTab(Rooms.connected());
        Rooms.click(rooms, "添加");
        AddRoomActivity add = AppRun.follow(AddRoomActivity.class);
        Rooms.tapItem((GridView) add.findViewById(R.id.room_grid), 0);
        Rooms.click(add, "保存");
        assertEquals("房间数量达到上限", Rooms.popText());
        assertEquals(28, DBManager.getInstance().obtainRoomList(AppRun.gateway.fixedKeyHex()).size());
    }

    @Test
    public void longPressRenamesAndMovesTheIrPortAndDeletesOnlyWithTheAdminPassword() throws Exception {
        Rooms.room("客厅", "0", 0);
        RoomListActivity rooms = Rooms.devicesTab(Rooms.connected());
        longPress(rooms);
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "修改房间名称");
        Rooms.answer(Rooms.dialogWith("修改该房间名称"), R.id.name_edit, "大客厅");
        longPress(rooms);
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "修改房间端口");
        // Port 4 is stored as index "4" and shown on the card as 5路.
        Rooms.answer(Rooms.dialogWith("修改该房间端口"), R.id.name_edit, "4");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rooms).containsAll(Arrays.asList("大客厅", "设备: 0/IR: 5路")), 2000));
        RoomInfo stored = DBManager.getInstance().obtainRoomList(AppRun.gateway.fixedKeyHex()).get(0);
        assertEquals("大客厅", stored.roomName);
        assertEquals("4", stored.roomIrIndex);

        longPress(rooms);
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "删除房间");
        // The password 654321 is refused with a toast and the room remains; 123456 deletes it from
        // the database and then from the grid.
        Rooms.answer(Rooms.dialogWith("删除该房间"), R.id.pwd_edit, "654321");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast().toString());
        assertFalse(DBManager.getInstance().obtainRoomList(AppRun.gateway.fixedKeyHex()).isEmpty());
        Rooms.answer(Rooms.dialogWith("删除该房间"), R.id.pwd_edit, "123456");
        assertTrue(DBManager.getInstance().obtainRoomList(AppRun.gateway.fixedKeyHex()).isEmpty());
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(rooms).contains("大客厅"), 2000));
    }

    private static void longPress(RoomListActivity rooms) throws Exception {
        // Waits for the RecyclerView to lay out a card, then long-presses the first one, which is
        // the only room in this test.
        RecyclerView grid = rooms.findViewById(R.id.room_list);
        assertTrue(AppRun.waitFor(() -> grid.getChildCount() > 0, 2000));
        grid.getChildAt(0).performLongClick();
    }
}
