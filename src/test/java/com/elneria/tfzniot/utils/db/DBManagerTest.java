/*
 * Runs the DBManager singleton against Robolectric's database. One test stores a room, a device in
 * it and two functions, and reads each back. It then deletes the room and expects the device and
 * functions gone too. The other test stores a scene, reads it back and deletes it. Every record
 * carries the same zkId, the key by which the room and scene lists are read.
 */
package com.elneria.tfzniot.utils.db;

import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private static final String ZK = "0123456789abcdef0123456789abcdef";

    @Test
    public void storesARoomWithADeviceAndItsFunctionsAndDeletesThemTogether() {
        DBManager db = DBManager.getInstance();
        RoomInfo room = new RoomInfo("客厅", "ic_parlor", "1", 0, 0L, ZK);
        db.addRoom(room);
        DevInfo dev = new DevInfo();
        dev.deviceName = "吊灯";
        dev.deviceType = "dev_Light";
        // The device links to its room through room.roomId, and the functions link to the device
        // through dev.deviceId; each is read after its own add call.
        dev.roomId = room.roomId;
        dev.zkId = ZK;
        db.addDev(dev);
        db.addDevFunc(new FuncInfo(0, 0, "开", "light_on", "", 0, "SPTP-1", dev.deviceId, 0, ZK, 0L));
        db.addDevFunc(new FuncInfo(1, 0, "关", "light_off", "", 0, "SPTP-2", dev.deviceId, 0, ZK, 0L));

        assertEquals("客厅", db.obtainRoomList(ZK).get(0).roomName);
        assertEquals("吊灯", db.obtainDevList(room.roomId).get(0).deviceName);
        // qryFunc looks up by device id and a second argument; 1 picks the function built with 1
        // as its first argument, 关.
        assertEquals("关", db.qryFunc(dev.deviceId, 1).funcName);

        db.delRoom(room.roomId);
        assertTrue(db.obtainRoomList(ZK).isEmpty());
        assertTrue(db.obtainDevList(room.roomId).isEmpty());
        assertTrue(db.qryFuncs(dev.deviceId).isEmpty());
    }

    @Test
    public void storesAndDeletesAScene() {
        DBManager db = DBManager.getInstance();
        SceneInfo scene = new SceneInfo("回家", "scene_01", 0L, ZK, 1);
        db.addScene(scene);
        assertEquals("回家", db.obtainSceneList(ZK).get(0).sceneName);
        db.delScene(scene);
        assertTrue(db.obtainSceneList(ZK).isEmpty());
    }
}
