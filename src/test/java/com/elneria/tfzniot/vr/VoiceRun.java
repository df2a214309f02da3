package com.elneria.tfzniot.vr;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the voice tests share: Home on the gateway stand-in, a home in the DB, VoiceUI opened as the user opens it. */
final class VoiceRun {
    private static final List<ActivityController<VoiceUI>> opened = new ArrayList<ActivityController<VoiceUI>>();

    private VoiceRun() {
    }

    /** Taps the Scenes tab's "语音控制" bar and opens the VoiceUI Home starts. */
    static VoiceUI openByMic(HomeActivity home) throws Exception {
        View bar = AppRun.withText(home.getWindow().getDecorView(), "语音控制");
        ((View) bar.getParent()).performClick();
        return follow(home);
    }

    /** Builds the VoiceUI that Home started (after the wake word or the microphone). */
    static VoiceUI follow(HomeActivity home) throws Exception {
        AppRun.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null, 2000);
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VoiceUI.class.getName(), next.getComponent().getClassName());
        ActivityController<VoiceUI> c = Robolectric.buildActivity(VoiceUI.class, next).setup();
        opened.add(c);
        return c.get();
    }

    /** Closes the VoiceUIs opened, as Android destroys a finished activity. */
    static void closeAll() {
        for (ActivityController<VoiceUI> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** What VoiceUI shows as the status line. */
    static String status(VoiceUI voice) {
        return ((TextView) voice.findViewById(R.id.status_text)).getText().toString();
    }

    static RoomInfo room(String name) {
        RoomInfo room = new RoomInfo(name, "", "", 0, 0L, BoniApplication.getInstance().dev_key);
        DBManager.getInstance().addRoom(room);
        return room;
    }

    /** A studied device on the gateway unit code, route 1, in storage slot storage. */
    static DevInfo device(RoomInfo room, String name, String type, String code, int storage) {
        DevInfo dev = new DevInfo(name, room.roomId, type, "Y", "1", "", "", 0L, room.zkId, code,
                String.valueOf(storage), 0L);
        DBManager.getInstance().addDev(dev);
        AppRun.gateway.addDevice(code, storage);
        return dev;
    }

    static FuncInfo func(DevInfo dev, String name, String type, String storageVal) {
        FuncInfo f = new FuncInfo(0, 0, name, type, "", 0, storageVal, dev.deviceId, 0, dev.zkId, 0L);
        DBManager.getInstance().addDevFunc(f);
        return f;
    }
}
