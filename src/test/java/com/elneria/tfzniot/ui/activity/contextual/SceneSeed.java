package com.elneria.tfzniot.ui.activity.contextual;

import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.utils.db.DBManager;

/** Rooms, devices, functions and scenes stored as the app's own screens (or a configuration download) store them. */
public final class SceneSeed {
    private SceneSeed() {
    }

    public static RoomInfo room(String zkId, String name) {
        RoomInfo room = new RoomInfo(name, "ic_parlor", "1", 0, 0L, zkId);
        DBManager.getInstance().addRoom(room);
        return room;
    }

    /** A learned device of type on one route of the unit with this code. */
    public static DevInfo device(RoomInfo room, String type, String name, String code, String route) {
        DevInfo dev = new DevInfo();
        dev.deviceName = name;
        dev.deviceType = type;
        dev.deviceStudyStatus = "Y";
        dev.deviceCode = code;
        dev.deviceRouteIndex = route;
        dev.deviceIp = "";
        dev.roomId = room.roomId;
        dev.zkId = room.zkId;
        DBManager.getInstance().addDev(dev);
        return dev;
    }

    public static FuncInfo func(DevInfo dev, int code, String type, String storageVal) {
        FuncInfo f = new FuncInfo(code, 0, type, type, "", 1, storageVal, dev.deviceId, 0, dev.zkId, 0L);
        DBManager.getInstance().addDevFunc(f);
        return f;
    }

    /** A light with its light_on and light_off functions, as adding a light stores it. */
    public static DevInfo light(RoomInfo room, String name, String code, String route) {
        DevInfo dev = device(room, "dev_Light", name, code, route);
        func(dev, 0, "light_on", "");
        func(dev, 1, "light_off", "");
        return dev;
    }

    public static SceneInfo scene(String zkId, String name, String icon, int index) {
        SceneInfo scene = new SceneInfo(name, icon, 0L, zkId, index);
        DBManager.getInstance().addScene(scene);
        return scene;
    }

    public static void include(SceneInfo scene, DevInfo dev, long funcId) {
        DBManager.getInstance().saveAssFuncScene(new AssFuncScene(funcId, dev.roomId, scene.sceneId, dev.deviceId, 0, 0,
                scene.zkId, 0L));
    }
}
