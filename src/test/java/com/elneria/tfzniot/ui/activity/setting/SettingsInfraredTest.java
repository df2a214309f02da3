/*
 * Tests the IR transmitter screen reached from Settings of a connected Home. addStudied is the
 * shared start. It adds a named transmitter through the editor popup and taps 学习, then has
 * AppRun.gateway.ir answer from ADDR with LIVINGROOM while the learning dialog is up, and waits
 * for the 学习成功 toast. SettingsRun.popup() returns the popup shown last, so enter and pickWheel act
 * on whatever the preceding click opened. Replies arrive asynchronously, so toasts are checked by
 * polling the latest toast text. The tests cover rename, open, delete, removing a bound device,
 * address queries, clearing by type, and a transmitter that does not answer.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.view.View;
import android.widget.EditText;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import com.elneria.tfzniot.ui.widget.wheel.WheelVerticalView;

import host.AppRun;

import static com.elneria.tfzniot.ui.activity.setting.SettingsRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings → 红外发射器: IR transmitters added by study, renamed, queried, cleared and deleted; their IR devices. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfraredTest {
    /**
     * The address the transmitter answers from when studied. It becomes the transmitter's
     * deviceCode, and the tests use it to learn, list and unplug the transmitter's devices.
     */
    private static final String ADDR = "001.002.003.004";
    /**
     * The transmitter screen opened in setUp; screen() returns its root view for clicks.
     */
    private InfraredTransActivity trans;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        click(SettingsRun.settingsTab(SettingsRun.connectedHome()).getWindow().getDecorView(), "红外发射器");
        trans = AppRun.follow(InfraredTransActivity.class);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    private View screen() {
        return trans.getWindow().getDecorView();
    }

    /** Types text into the editor popup shown last and confirms it. */
    private static void enter(String text) {
        ((EditText) SettingsRun.popup().findViewById(R.id.content_editor)).setText(text);
        SettingsRun.popup().findViewById(R.id.ok_btn).performClick();
    }

    private static boolean toast(String text) throws Exception {
        // Polls up to 6 s, because the toast appears only after the gateway's reply.
        return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 6000);
    }

    /** 添加 a transmitter named name, 学习 it and press the transmitter's button while the app waits. */
    private void addStudied(String name) throws Exception {
        click(screen(), "添加");
        enter(name);
        // The 学习 button appears only once the new transmitter is listed.
        assertTrue(AppRun.waitFor(() -> AppRun.withText(screen(), "学习") != null, 2000));
        click(screen(), "学习");
        // Waits for the learning dialog before pressing, so the press arrives while the app is
        // waiting for it.
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() != null, 5000));
        AppRun.gateway.ir.press(ADDR, "LIVINGROOM");
        assertTrue(toast("学习成功"));
    }

    @Test
    public void aTransmitterIsStudiedRenamedOpenedAndDeleted() throws Exception {
        addStudied("客厅转发器");
        // Studying stores the reply's address as deviceCode and its text as deviceDescription, and
        // removes the 学习 button.
        DevInfo t = DBManager.getInstance().getAllInfraredTrans(BoniApplication.getInstance().dev_key).get(0);
        assertEquals(ADDR, t.deviceCode);
        assertEquals("LIVINGROOM", t.deviceDescription);
        assertTrue(AppRun.withText(screen(), "学习") == null);

        click(screen(), "改名");
        enter("卧室转发器");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(trans).contains("卧室转发器"), 2000));

        click(screen(), "卧室转发器");
        InfraredDevManagerActivity manager = AppRun.follow(InfraredDevManagerActivity.class);
        // The manager for a transmitter with no devices shows no 删除 entry.
        assertFalse(AppRun.texts(manager).contains("删除"));

        // Back on the transmitter screen, 删除 asks for confirmation in a popup; its ok_btn removes
        // the row.
        click(screen(), "删除");
        SettingsRun.popup().findViewById(R.id.ok_btn).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(trans).contains("卧室转发器"), 2000));
    }

    @Test
    public void theManagerRemovesABoundDeviceFromTheTransmitter() throws Exception {
        addStudied("客厅转发器");
        // Learns a type-003 device on the transmitter and returns its storage code. The app's
        // record joins ADDR and that code with "-", so the manager can list it under this
        // transmitter.
        String storage = AppRun.gateway.ir.learnDevice(ADDR, "003");
        DevInfo tv = new DevInfo();
        tv.deviceType = "dev_Custom_infrare2";
        tv.deviceName = "电视";
        tv.deviceCode = ADDR + "-" + storage;
        tv.deviceRouteIndex = "003";
        tv.zkId = BoniApplication.getInstance().dev_key;
        DBManager.getInstance().addDev(tv);

        click(screen(), "客厅转发器");
        InfraredDevManagerActivity manager = AppRun.follow(InfraredDevManagerActivity.class);
        assertTrue(AppRun.texts(manager).contains("电视"));
        click(manager.getWindow().getDecorView(), "删除");
        assertTrue(toast("删除设备成功"));
        assertFalse(AppRun.texts(manager).contains("电视"));
        // Deleting in the manager also removes the device from the transmitter, which then has
        // none left.
        assertEquals(Collections.emptyList(), AppRun.gateway.ir.devices(ADDR));
    }

    @Test
    public void addressesAreQueriedAndTheTransmitterIsClearedByTypeThenWholly() throws Exception {
        addStudied("客厅转发器");
        String tv = AppRun.gateway.ir.learnDevice(ADDR, "003");
        // A second device of type 005, so the type-003 query and clear can be seen to leave it
        // alone.
        String ac = AppRun.gateway.ir.learnDevice(ADDR, "005");

        click(screen(), "查地址");
        // The query wheel starts at 001, so row 2 is 003; on the clear wheel, which starts at 000,
        // row 3 is 003.
        pickWheel(2); // 003
        // The TV's storage code fills the first of six slots and the others read 00000000. The 005
        // device is not listed because only type 003 is queried.
        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().contains(tv + ",\n00000000,\n00000000,\n00000000,\n00000000,\n00000000,\n"), 8000));
        SettingsRun.popup().findViewById(R.id.ok_btn).performClick();

        click(screen(), "清设备");
        pickWheel(3); // 003
        assertTrue(toast("清空003类型设备成功"));
        // Clearing type 003 keeps only the 005 device, listed as its type and storage code joined
        // by "-".
        assertEquals(Arrays.asList("005-" + ac), AppRun.gateway.ir.devices(ADDR));

        click(screen(), "清设备");
        pickWheel(0); // 000, all
        assertTrue(toast("清空设备成功"));
        assertEquals(Collections.emptyList(), AppRun.gateway.ir.devices(ADDR));
    }

    @Test
    public void aQueryTheTransmitterDoesNotAnswerFails() throws Exception {
        addStudied("客厅转发器");
        // Unplugging leaves the transmitter silent, so the query ends in the failure toast and not
        // in an address popup.
        AppRun.gateway.ir.unplug(ADDR);
        click(screen(), "查地址");
        pickWheel(0); // 001
        assertTrue(AppRun.waitFor(() -> "查询失败，2010014:无回包14".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    /** Turns the wheel of the popup shown last to this row (types in order: 001… to query, 000… to clear) and confirms it. */
    private static void pickWheel(int row) {
        ((WheelVerticalView) SettingsRun.popup().findViewById(R.id.content_wheel)).setCurrentItem(row);
        // setCurrentItem has already moved the wheel to the row, so ok_btn confirms that
        // selection.
        SettingsRun.popup().findViewById(R.id.ok_btn).performClick();
    }
}
