/*
 * Drives the voice screen end to end under Robolectric. Each test starts the app against the
 * gateway and cloud servers that AppRun runs, and stores rooms, devices and functions through
 * VoiceRun. It then opens VoiceUI from the microphone and feeds recognised text or a whole result
 * JSON to SpeechUnderstander. Finally it checks the gateway's state, the screen and the last
 * spoken reply. setUp must run AppRun.standIns before any app code, and tearDown closes every
 * voice screen before stopping the app and its servers.
 */
package com.elneria.tfzniot.vr;

import android.view.View;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;
import com.baidu.speech.EventManager;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoiceUITest {
    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        VoiceRun.closeAll();
        AppRun.stop();
    }

    @Test
    public void speechSwitchesALightAndSendsAnInfraredKey() throws Exception {
        // startConnected answers the new-gateway dialog and waits until the app holds the session
        // key, so the gateway is joined before any command is spoken.
        HomeActivity home = AppRun.startConnected();
        RoomInfo hall = VoiceRun.room("客厅");
        DevInfo lamp = VoiceRun.device(hall, "吊灯", "dev_Light", "A1B2C3D4", 3);
        VoiceRun.func(lamp, "开", "light_on", "");
        VoiceRun.func(lamp, "关", "light_off", "");
        // The TV sits in a second room, so a phrase has to pick the room as well as the device.
        DevInfo tv = VoiceRun.device(VoiceRun.room("卧室"), "电视", "dev_TV", "C1C2C3C4", 4);
        VoiceRun.func(tv, "电源", "ir_normal", "");
        // The two TV functions share one type and differ only by IR code, so saying 静音 must pick
        // this one; the gateway is expected to receive its code 1A2B in lower case.
        VoiceRun.func(tv, "静音", "ir_normal", "1A2B");

        VoiceUI voice = VoiceRun.openByMic(home);
        SpeechUnderstander.feedText("打开客厅吊灯");
        // waitFor idles the main looper and pauses briefly, for up to five seconds, until the
        // screen finishes itself; finishing marks a handled command.
        assertTrue(AppRun.waitFor(voice::isFinishing, 5000));
        assertTrue(AppRun.gateway.isLightOn("A1B2C3D4", 1));
        assertEquals("操作成功", VoiceRun.status(voice));
        assertEquals("操作成功", SpeechSynthesizer.lastSpoken());

        // A fresh VoiceUI is opened for each utterance because the previous one has finished.
        voice = VoiceRun.openByMic(home);
        SpeechUnderstander.feedText("卧室电视静音");
        assertTrue(AppRun.waitFor(voice::isFinishing, 5000));
        assertEquals("1a2b", AppRun.gateway.lastIrCode("000.000.000.000"));
        assertEquals("操作成功", SpeechSynthesizer.lastSpoken());
    }

    @Test
    public void aSceneRunsByItsName() throws Exception {
        HomeActivity home = AppRun.startConnected();
        RoomInfo hall = VoiceRun.room("客厅");
        DevInfo lamp = VoiceRun.device(hall, "吊灯", "dev_Light", "A1B2C3D4", 3);
        FuncInfo on = VoiceRun.func(lamp, "开", "light_on", "");
        // The scene is filed under the hall's gateway id and tied to the lamp's on function by one
        // AssFuncScene row, which saying the scene's name should run.
        SceneInfo comeHome = new SceneInfo("回家模式", "", 0L, hall.zkId);
        DBManager.getInstance().addScene(comeHome);
        DBManager.getInstance().saveAssFuncScene(new AssFuncScene(on.funcId, hall.roomId, comeHome.sceneId,
                lamp.deviceId, 0, 0, hall.zkId, 0L));

        VoiceUI voice = VoiceRun.openByMic(home);
        SpeechUnderstander.feedText("执行回家模式");
        assertTrue(AppRun.waitFor(voice::isFinishing, 5000));
        // The light gets its own wait of up to two seconds after the screen finishes, so a switch
        // that lands later still passes.
        assertTrue(AppRun.waitFor(() -> AppRun.gateway.isLightOn("A1B2C3D4", 1), 2000));
        // A scene answers 操作完成, unlike the 操作成功 of a single function.
        assertEquals("操作完成", SpeechSynthesizer.lastSpoken());
    }

    @Test
    public void aSensorReadingIsShownAndSpoken() throws Exception {
        HomeActivity home = AppRun.startConnected();
        VoiceRun.device(VoiceRun.room("客厅"), "温湿度", "dev_GanYing", "B1B2B3B4", 40);
        // The reading is set for the device numbered 40 above; the test expects it shown as 25.0℃
        // and 50.0% and spoken as one sentence.
        AppRun.gateway.setSensor(40, "00FA01F4");

        VoiceUI voice = VoiceRun.openByMic(home);
        SpeechUnderstander.feedText("客厅温度");
        assertTrue(AppRun.waitFor(voice::isFinishing, 5000));
        // th_layout holds both values and has to be made visible for a sensor answer.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.th_layout).getVisibility());
        assertEquals("25.0℃", text(voice, R.id.temp_value));
        assertEquals("50.0%", text(voice, R.id.hum_value));
        assertEquals("温度25.0℃,湿度50.0%", SpeechSynthesizer.lastSpoken());
    }

    @Test
    public void theWeatherAnAnswerAndAWebsiteTheResultCarriesAreShown() throws Exception {
        // A plain start without joining the gateway, since these answers come from the result
        // JSON.
        HomeActivity home = AppRun.start();
        VoiceUI voice = VoiceRun.openByMic(home);
        // The datetime slot names the second entry of data.result, so the reply has to come from
        // that entry and use dateOrig, 明天, as its day word. webPage.url is expected to be loaded
        // into the webview.
        SpeechUnderstander.feedText("{\"text\":\"明天北京天气怎么样\",\"rc\":0,\"service\":\"weather\","
                + "\"webPage\":{\"url\":\"http://127.0.0.1:8989/weather/beijing\"},"
                + "\"semantic\":{\"slots\":{\"datetime\":{\"date\":\"2026-08-02\",\"dateOrig\":\"明天\"}}},"
                + "\"data\":{\"result\":[{\"city\":\"北京\",\"date\":\"2026-08-01\",\"tempRange\":\"22℃~31℃\",\"weather\":\"多云\",\"wind\":\"北风\"},"
                + "{\"city\":\"北京\",\"date\":\"2026-08-02\",\"tempRange\":\"20℃~30℃\",\"weather\":\"晴\",\"wind\":\"南风3-4级\"}]}}");
        assertTrue(AppRun.waitFor(voice::isFinishing, 5000));
        assertEquals("http://127.0.0.1:8989/weather/beijing", Shadows.shadowOf(voice.webview).getLastLoadedUrl());
        assertEquals("北京明天温度:20℃~30℃,晴,南风3-4级", SpeechSynthesizer.lastSpoken());

        voice = VoiceRun.openByMic(home);
        // When the result carries answer.text, that text is expected in calendar_text and spoken
        // unchanged.
        SpeechUnderstander.feedText("{\"text\":\"今天几号\",\"rc\":0,\"service\":\"datetime\",\"answer\":{\"text\":\"今天是8月1日\"}}");
        assertTrue(AppRun.waitFor(voice::isFinishing, 5000));
        assertEquals("今天是8月1日", text(voice, R.id.calendar_text));
        assertEquals("今天是8月1日", SpeechSynthesizer.lastSpoken());

        // A new variable is used so the lambda can capture it, since voice is reassigned. The
        // check waits on the webview loading the slot url rather than on the screen finishing.
        VoiceUI site = VoiceRun.openByMic(home);
        SpeechUnderstander.feedText("{\"text\":\"打开百度网站\",\"rc\":0,\"service\":\"website\","
                + "\"semantic\":{\"slots\":{\"url\":\"http://127.0.0.1:8989/site\"}}}");
        assertTrue(AppRun.waitFor(() -> "http://127.0.0.1:8989/site".equals(Shadows.shadowOf(site.webview).getLastLoadedUrl()), 5000));
    }

    @Test
    public void unknownSpeechAndSilenceAreAnsweredAndVoiceListensOn() throws Exception {
        VoiceUI voice = VoiceRun.openByMic(AppRun.start());
        SpeechUnderstander.feedText("今天吃什么");
        // The reply is drawn from unKnownList, so the test checks membership rather than one fixed
        // string, and the spoken text must match what is shown.
        assertTrue(AppRun.waitFor(() -> voice.unKnownList.contains(VoiceRun.status(voice)), 5000));
        assertEquals(VoiceRun.status(voice), SpeechSynthesizer.lastSpoken());

        // An understander error is expected to produce a reply from noSpeakList, and the screen
        // must stay open after both replies.
        SpeechUnderstander.feedError(10118);
        assertTrue(AppRun.waitFor(() -> voice.noSpeakList.contains(VoiceRun.status(voice)), 5000));
        assertEquals(VoiceRun.status(voice), SpeechSynthesizer.lastSpoken());
        assertFalse(voice.isFinishing());
    }

    @Test
    public void theWakeWordOpensVoiceWhileWakeUpIsOnAndVoiceIsClosed() throws Exception {
        // Set before start, so the app starts with wake-up turned on.
        SystemPreference.setInt(RuntimeEnvironment.getApplication(), "wakeup", 1);
        HomeActivity home = AppRun.start();
        // The first wake word, with no voice screen open, is expected to open one.
        assertTrue(EventManager.wakeUp("小易小易"));
        VoiceRun.follow(home);

        // A second wake word while that screen is open must start nothing; the looper is idled
        // first so any start would be recorded before the check.
        EventManager.wakeUp("小易小易");
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());

        // Once every voice screen is closed, the wake word opens the screen again.
        VoiceRun.closeAll();
        ShadowLooper.idleMainLooper();
        assertTrue(EventManager.wakeUp("小易小易"));
        VoiceRun.follow(home);
    }

    /**
     * Reads a TextView's current text by id; it fails if the id is missing or names another kind
     * of view.
     */
    private static String text(VoiceUI voice, int id) {
        return ((TextView) voice.findViewById(id)).getText().toString();
    }
}
