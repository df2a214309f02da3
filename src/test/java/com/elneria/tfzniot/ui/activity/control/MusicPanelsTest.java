/*
 * Presses the background-music panel's keys one by one and polls the music module attached at
 * address 7 for the register each key should change. It also watches the disc and needle views
 * turn. Each step waits at most 6000 ms for the module, and the rotation checks wait 3000 ms.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.view.View;

import com.elneria.tfzniot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppRun;
import standin.gateway.BusDevices.MusicModule;

import static com.elneria.tfzniot.ui.activity.control.BusPanels.*;
import static org.junit.Assert.assertTrue;

/** The background-music panel, opened from the room screen, against the music module on the gateway's bus. */
@RunWith(RobolectricTestRunner.class)
public class MusicPanelsTest {
    private MusicModule module;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        // Attached in setUp so that each test finds the module at 7, the address string given to
        // device().
        module = AppRun.gateway.bus.attach(2, new MusicModule(7));
    }

    @After
    public void tearDown() throws Exception {
        settled();
        AppRun.stop();
    }

    /**
     * Presses key, then polls the module's register what until it equals value; a timeout returns
     * false.
     */
    private boolean after(Activity panel, int key, int what, int value) throws Exception {
        press(panel, key);
        return AppRun.waitFor(() -> module.get(what) == value, 6000);
    }

    @Test
    public void musicPanelDrivesTheModuleKeyByKeyAndShowsTheDiscPlaying() throws Exception {
        Activity panel = open(Rooms.connected(), device("背景音乐", "dev_BGMusic2", "7"));
        View disc = panel.findViewById(R.id.album_view), needle = panel.findViewById(R.id.needle);
        assertTrue(after(panel, R.id.power_on_btn, MusicModule.POWER, 1));
        assertTrue(after(panel, R.id.play_btn, MusicModule.PLAYING, 1));
        // While playing, the disc has turned away from 0 and the needle rests at rotation 0.
        assertTrue(AppRun.waitFor(() -> disc.getRotation() != 0 && needle.getRotation() == 0, 3000));
        // Volume starts at 0, and the two presses must reach 1 and then 2; because of &&, the
        // second press happens only if the first landed.
        assertTrue(after(panel, R.id.vol_inc_btn, MusicModule.VOLUME, 1) && after(panel, R.id.vol_inc_btn, MusicModule.VOLUME, 2));
        assertTrue(after(panel, R.id.vol_dec_btn, MusicModule.VOLUME, 1));
        // Next moves the track from 0 to 1 and previous brings it back to 0.
        assertTrue(after(panel, R.id.next_btn, MusicModule.TRACK, 1) && after(panel, R.id.pre_btn, MusicModule.TRACK, 0));
        assertTrue(after(panel, R.id.out_source_btn, MusicModule.SOURCE, 1) && after(panel, R.id.online_btn, MusicModule.ONLINE, 1));
        assertTrue(after(panel, R.id.stop_btn, MusicModule.PLAYING, 0));
        // After stop, the needle must swing to rotation 50.
        assertTrue(AppRun.waitFor(() -> needle.getRotation() == 50, 3000));
        assertTrue(after(panel, R.id.power_off_btn, MusicModule.POWER, 0));
    }
}
