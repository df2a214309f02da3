/*
 * Tests the push receiver's handling of JPush broadcasts. The first test joins the gateway on the
 * LAN, then sends a registration broadcast and connects through the cloud. It checks that the ID
 * reaches the cloud as the gateway's client token through recordClientInfo. The second test shows
 * that plain messages and received notifications start nothing, while an opened notification
 * starts HomeActivity in a new task. Broadcasts are delivered by idling Robolectric's main looper.
 */
package com.elneria.tfzniot.receiver;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        // The registration ID is held statically by JPushInterface, so it is cleared to keep it
        // from leaking into later tests.
        JPushInterface.setRegistrationID(null);
        AppRun.stop();
    }

    @Test
    public void theRegistrationIdIsThePushTokenRecordClientInfoSends() throws Exception {
        // zk_id is the Des3 encoding of the gateway's key. The cloud stores it together with the
        // encoded admin password.
        String zkId = Des3.encode(AppRun.gateway.fixedKeyHex());
        AppRun.cloud.addGateway(zkId, Des3.encode("123456"));
        AppRun.cloud.setGatewayOnline(zkId, false, null); // the cloud login ends at recordClientInfo
        HomeActivity home = AppRun.start();
        // The confirm tap acts on the latest dialog, so the test waits until one is shown.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick(); // joins the gateway on the LAN
        // A non-null DamKey shows that the LAN join has finished.
        assertTrue(AppRun.waitFor(() -> BoniApplication.getInstance().getDamKey() != null, 5000));

        // The ID is set on JPushInterface and also broadcast as a REGISTRATION intent; idling the
        // looper lets the receiver handle it before connecting.
        JPushInterface.setRegistrationID("1a0018970a2b3c4d5e6");
        app.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a2b3c4d5e6"));
        ShadowLooper.idleMainLooper();
        SystemPreference.setInt(app, Constants.getInstance().CONNECT_PATTERN, 8194); // "外网优先"
        ((ViewGroup) home.pageContainer.getChildAt(0)).findViewById(R.id.bony_connect_btn).performClick();
        // The connect button on the first page of home's pageContainer starts the cloud login. It
        // succeeds once the cloud holds this ID as the gateway's client token.
        assertTrue(AppRun.waitFor(() -> "1a0018970a2b3c4d5e6".equals(AppRun.cloud.clientToken(zkId)), 5000));
    }

    @Test
    public void messagesAndNotificationsArriveAndATappedNotificationOpensHome() throws Exception {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "门磁报警"));
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        ShadowLooper.idleMainLooper();
        // Neither the custom message nor the received notification starts an activity.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        ShadowLooper.idleMainLooper();
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // Starting an activity from a receiver's non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        assertTrue(AppRun.texts(home).contains("语音控制"));
    }
}
