package com.elneria.tfzniot.ui.activity.contextual;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.service.TaichuanService;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.SystemPreference;
import com.example.serverudp.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import host.AppRun;
import host.Rooms;
import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.TopPlayActivity;
import standin.intercom.DoorStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video intercom: the Scenes tab's door camera tile, and a call from a door station to the call screen. */
@RunWith(RobolectricTestRunner.class)
public class IntercomJobsTest {
    /**
     * The same string registers the LAN device, becomes the camera's strDid and is removed again
     * in tearDown.
     */
    private static final String DOOR_CAMERA = "VSTA-000009";
    /**
     * Stays null unless the call test reached buildService; tearDown checks for that.
     */
    private ServiceController<TaichuanService> service;
    private DoorStation door;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
        // The LAN entry from the tile test is removed after both tests, whether or not the test
        // added it.
        DeviceSDK.removeLanDevice(DOOR_CAMERA);
        if (service != null) {
            service.destroy();
        }
        if (door != null) {
            door.close();
        }
    }

    @Test
    public void theIntercomTileOpensTheDoorCamera() throws Exception {
        HomeActivity home = AppRun.start();
        Rooms.joinGateway(home);
        // contextual_list holds the tiles; position 1 is the intercom tile, as the inline note on
        // the click says.
        RecyclerView tiles = (RecyclerView) home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.contextual_list);
        tiles.getChildAt(1).performClick(); // 可视对讲
        // With no camera device stored yet, the tap only puts up this popup.
        assertTrue(Rooms.popup("沒有找到可视对讲"));

        DeviceSDK.addLanDevice("{\"DeviceID\":\"" + DOOR_CAMERA + "\",\"DeviceName\":\"可视对讲\",\"IP\":\"127.0.0.1\","
                + "\"Port\":81,\"Mac\":\"00:11:22:33:44:99\"}");
        // The device keeps the name its search gave it, and its learned status and DID are set by
        // hand before it is stored in "门厅".
        DevInfo camera = Rooms.device("dev_Camera", "可视对讲"); // as its search named it
        camera.deviceStudyStatus = "Y";
        camera.strDid = DOOR_CAMERA;
        Rooms.store("门厅", camera);
        // Switching to the control tab and back shows the Scenes tab afresh, and the test relies
        // on that for the tile to see the stored camera.
        Rooms.tab(home, R.id.ic_control);
        Rooms.tab(home, R.id.ic_contextual);
        tiles.getChildAt(1).performClick();
        assertTrue(Rooms.follow() instanceof TopPlayActivity);
    }

    @Test
    public void aDoorStationCallReachesTheCallScreenWhichHangsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app reads the intercom address from this preference; the DoorStation below uses the
        // same loopback address.
        SystemPreference.setString(app, "intercomip", "127.0.0.1");
        AppRun.start();
        Intent started;
        // Other services may be started before TaichuanService, so started intents are taken in
        // order until its class appears; if none matches, started turns null and the loop fails
        // with an exception.
        do {
            started = Shadows.shadowOf(app).getNextStartedService();
        } while (!TaichuanService.class.getName().equals(started.getComponent().getClassName()));
        // create() runs the service's onCreate with the app's own Intent, so it starts as the app
        // would start it.
        service = Robolectric.buildService(TaichuanService.class, started).create();
        door = new DoorStation("127.0.0.1");
        door.announce();
        // The call is only placed after the announce has made the service report isInit, and the
        // frame is sent once it is no longer idle.
        assertTrue(AppRun.waitFor(() -> service.get().isInit(), 3000));
        door.call();
        assertTrue(AppRun.waitFor(() -> !service.get().isIdle(), 3000));
        door.sendFrame(new byte[1500], 1000);
        Activity call = Rooms.follow();
        assertTrue(call instanceof MainActivity);
        // The call screen's texts must come in exactly this order.
        assertEquals(Arrays.asList("可视对讲", "接听", "挂断", "开锁"), AppRun.texts(call));
        // Hanging up must both finish the call screen and put the service back to idle.
        call.findViewById(R.id.buttonHandUP).performClick();
        assertTrue(call.isFinishing());
        assertTrue(service.get().isIdle());
    }
}
