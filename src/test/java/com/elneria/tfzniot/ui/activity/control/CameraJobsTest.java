/*
 * Drives the room screen's camera rows for three kinds of camera, from the app's start, against
 * the SDK classes DeviceSDK, BlueCaller and FunSDK, which each test seeds with a LAN device before
 * tapping anything. Each test opens a room holding a camera DevInfo, taps the row's search, power
 * or view controls, and checks the views, popups, stored DevInfo and SDK state that follow. setUp
 * starts the app and joins the gateway, so every room opens on a connected home. tearDown removes
 * all three LAN entries because they are registered through static calls and would otherwise carry
 * into the next test.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;
import com.lib.FunSDK;
import com.renretia.api.BlueCaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppRun;
import host.Rooms;
import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.PlayActivity;
import hsl.p2pipcam.nativecaller.SystemValue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The cameras of a room (HSL P2P, "blue" and XM) on the stand-ins of their SDKs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Each id seeds its SDK and is also matched in the search dialog's line ("name  id"), in the
     * stored strDid and in the per-device SDK queries.
     */
    private static final String HSL = "VSTA-000001", BLUE = "BLUE-0001", XM = "XM-0001";
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        // joinGateway needs the HomeActivity that start returns, so the order of these calls is
        // fixed.
        home = AppRun.start();
        Rooms.joinGateway(home);
    }

    @After
    public void tearDown() {
        AppRun.stop();
        // Removing an id that no test added is part of every teardown, so each test may seed any
        // subset of the three.
        DeviceSDK.removeLanDevice(HSL);
        BlueCaller.removeLanCamera(BLUE);
        FunSDK.removeLanDevice(XM);
    }

    private static void hslOnLan() {
        // DeviceName and DeviceID come back from the search joined by two spaces, so the first
        // test picks the dialog line "门口  VSTA-000001".
        DeviceSDK.addLanDevice("{\"DeviceID\":\"" + HSL + "\",\"DeviceName\":\"门口\",\"IP\":\"127.0.0.1\",\"Port\":81,"
                + "\"Mac\":\"00:11:22:33:44:55\"}");
    }

    /** A blue camera that takes admin with password pwd; its search reports admin with no password. */
    private static void blueOnLan(String pwd) {
        // The search result reports admin with an empty password, while the camera itself takes
        // pwd.
        CameraInfo found = new CameraInfo("00:aa:bb:cc:dd:01", "阳台", BLUE, "127.0.0.1", 8000);
        found.username = "admin";
        found.password = "";
        // With pwd "" the reported credentials match and the row goes 在线; with "8888" they do not,
        // which aWrongCameraPasswordIsShown relies on.
        BlueCaller.addLanCamera(BLUE, "admin", pwd, found);
    }

    private static View blueRow(RoomDevActivity room, int id) throws Exception {
        // Blue cameras sit in their own RecyclerView inside the room screen, filled after the room
        // opens, so the first row is awaited for up to 3 s.
        RecyclerView list = (RecyclerView) room.findViewById(R.id.blue_cam_list);
        AppRun.waitFor(() -> list.getChildCount() > 0, 3000);
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void hslCameraIsFoundAddedToTheRoomAndOpensForViewing() throws Exception {
        hslOnLan();
        DevInfo camera = Rooms.device("dev_Camera", "摄像头");
        RoomDevActivity room = Rooms.open(home, "客厅", camera);
        // study_layout starts the LAN search; its result dialog is titled by the found device's
        // line and pick(…, 0) chooses the first entry.
        room.findViewById(R.id.study_layout).performClick();
        Rooms.pick(Rooms.dialog("门口  " + HSL), 0);
        // The surface view is added only once the camera connects, so its presence stands for the
        // camera being online.
        assertTrue(AppRun.waitFor(() -> room.findViewById(R.id.myhsurfaceview) != null, 5000)); // online: live view
        assertTrue(AppRun.texts(room).contains("收起"));
        // The search result's DID is written onto the camera's stored DevInfo in the room.
        assertEquals(HSL, DBManager.getInstance().obtainDevList(camera.roomId).get(0).strDid);
        room.findViewById(R.id.camera_layout).performClick();
        // camera_layout opens PlayActivity, which reads the device id from SystemValue rather than
        // from the intent.
        assertTrue(Rooms.follow() instanceof PlayActivity);
        assertEquals(HSL, SystemValue.deviceId);
    }

    @Test
    public void inWanFirstModeACameraOpensOnlyOnceTheCloudTakesTheGatewayPassword() throws Exception {
        hslOnLan();
        BoniApplication app = BoniApplication.getInstance();
        // The cloud gets the gateway's dev_key and the password "654321", both Des3-encoded, so
        // the app can check the typed password there.
        AppRun.cloud.addGateway(Des3.encode(app.dev_key), Des3.encode("654321"));
        SystemPreference.setInt(app, Constants.getInstance().CONNECT_PATTERN, 8194);
        DevInfo camera = Rooms.device("dev_Camera", "门口");
        // The camera is marked studied with the HSL id already set, so the power tap connects at
        // once instead of searching.
        camera.deviceStudyStatus = "Y";
        camera.strDid = HSL;
        RoomDevActivity room = Rooms.open(home, "客厅", camera);
        room.findViewById(R.id.power_layout).performClick();
        Dialog login = Rooms.dialog("登录密码"); // the stored default password is refused
        // Until the login succeeds no live view is built.
        assertNull(room.findViewById(R.id.myhsurfaceview));
        ((TextView) login.findViewById(R.id.pwd_edit)).setText("654321");
        login.findViewById(R.id.confirmBtn).performClick();
        assertTrue(Rooms.popup("登录成功"));
        assertTrue(AppRun.waitFor(() -> room.findViewById(R.id.myhsurfaceview) != null, 5000));
    }

    @Test
    public void blueCameraIsFoundAddedAndItsViewListensAndTalks() throws Exception {
        blueOnLan("");
        RoomDevActivity room = Rooms.open(home, "客厅", Rooms.device("dev_Camera_NewFeature", "监控"));
        blueRow(room, R.id.study_layout).performClick();
        Rooms.pick(Rooms.dialog("阳台  " + BLUE), 0);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(room).contains("在线"), 5000));
        blueRow(room, R.id.snapshot_view).performClick();
        Activity view = Rooms.follow();
        // mute_layout opens the camera's audio; the talk key is shown only after this.
        view.findViewById(R.id.mute_layout).performClick();
        assertTrue(BlueCaller.audioOpen(BLUE));
        View talk = view.findViewById(R.id.record_img);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Holding the talk key down streams voice bytes to the camera; releasing it must reopen
        // listening, checked on the next lines.
        Rooms.touch(talk, MotionEvent.ACTION_DOWN);
        assertTrue(AppRun.waitFor(() -> BlueCaller.voiceBytes(BLUE) > 0, 3000));
        Rooms.touch(talk, MotionEvent.ACTION_UP);
        assertTrue(BlueCaller.audioOpen(BLUE)); // listening again
    }

    @Test
    public void xmCameraIsFoundAndItsLiveViewPansMirrorsFlipsAndTalks() throws Exception {
        FunSDK.addLanDevice(XM, "admin", "");
        RoomDevActivity room = Rooms.open(home, "客厅", Rooms.device("dev_Camera_xm", "雄迈"));
        // The XM search adds the camera and confirms with a popup instead of a dialog to pick
        // from.
        room.findViewById(R.id.study_xm_layout).performClick();
        assertTrue(Rooms.popup("添加摄像头成功"));
        room.findViewById(R.id.power_xm_layout).performClick();
        assertTrue(AppRun.texts(room).contains("收起"));
        // A down and an up on the small video view count as a tap that opens the live view
        // activity.
        Rooms.touch(room.findViewById(R.id.funVideoView), MotionEvent.ACTION_DOWN);
        Rooms.touch(room.findViewById(R.id.funVideoView), MotionEvent.ACTION_UP);
        Activity live = Rooms.follow();
        // The progress layout hides once the live stream is connected; PTZ keys are pressed only
        // after that.
        assertTrue(AppRun.waitFor(() -> live.findViewById(R.id.progressLayout).getVisibility() != View.VISIBLE, 3000));
        Rooms.touch(live.findViewById(R.id.up_img), MotionEvent.ACTION_DOWN);
        // ptzMoving reports the current direction while a key is held and -1 once it is released.
        assertEquals(0, FunSDK.ptzMoving(XM)); // 0: up
        Rooms.touch(live.findViewById(R.id.up_img), MotionEvent.ACTION_UP);
        assertEquals(-1, FunSDK.ptzMoving(XM));
        Rooms.click(live, "镜像");
        // The two switches set separate bits of Camera.Param, so mirror gives 1 and flip then adds
        // 2, giving 3 with mirror kept.
        assertEquals(1, FunSDK.DevGetConfig(XM, "Camera.Param", 0)); // Camera.Param bits: 1 mirror, 2 flip
        Rooms.click(live, "翻转");
        assertEquals(3, FunSDK.DevGetConfig(XM, "Camera.Param", 0));
        live.findViewById(R.id.mute_layout).performClick();
        Rooms.touch(live.findViewById(R.id.record_img), MotionEvent.ACTION_DOWN);
        assertTrue(FunSDK.talking(XM));
        Rooms.touch(live.findViewById(R.id.record_img), MotionEvent.ACTION_UP);
        assertFalse(FunSDK.talking(XM));
    }

    @Test
    public void searchingWithNoCameraOnTheLanSaysSo() throws Exception {
        // No device is seeded, so the XM search comes back empty.
        RoomDevActivity room = Rooms.open(home, "客厅", Rooms.device("dev_Camera_xm", "雄迈"));
        room.findViewById(R.id.study_xm_layout).performClick();
        assertTrue(Rooms.popup("找不到设备"));
    }

    @Test
    public void aWrongCameraPasswordIsShown() throws Exception {
        blueOnLan("8888");
        // Both cameras take "8888" while their searches report no password; the XM add still
        // succeeds because adding does not log in.
        FunSDK.addLanDevice(XM, "admin", "8888");
        RoomDevActivity room = Rooms.open(home, "客厅", Rooms.device("dev_Camera_NewFeature", "监控"),
                Rooms.device("dev_Camera_xm", "雄迈"));
        blueRow(room, R.id.study_layout).performClick();
        Rooms.pick(Rooms.dialog("阳台  " + BLUE), 0);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(room).contains("用户名或密码错误"), 5000));
        room.findViewById(R.id.study_xm_layout).performClick();
        assertTrue(Rooms.popup("添加摄像头成功"));
        // No second popup may follow the add; the login failure shows up only on the power tap.
        assertTrue(Rooms.noPopup());
        room.findViewById(R.id.power_xm_layout).performClick();
        assertTrue(Rooms.popup("连接设备失败"));
    }
}
