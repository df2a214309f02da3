/*
 * Tests music started by voice. The Songs provider answers MediaStore queries from the static
 * songs array, ShadowMediaPlayer is given a duration for each path, and JSON fed to
 * SpeechUnderstander asks for music. Home is started with its PlayService run by hand, VoiceUI is
 * opened through VoiceRun, and the OnlinePlayerProxy singleton is polled for what is playing.
 * Tests drive pause, play, stop, next and previous, advance the main looper past a song's end to
 * see the play type choose what follows, and cover a device with no songs.
 */
package com.elneria.tfzniot.vr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elneria.musiclogic.OnlinePlayerProxy;
import com.elneria.musiclogic.PlayService;
import com.elneria.musiclogic.model.PlayType;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoiceMusicTest {
    /**
     * These paths are registered with ShadowMediaPlayer in setUp: A lasts 60 s and B lasts 30 s.
     */
    private static final String A = "/sdcard/Music/a.mp3", B = "/sdcard/Music/b.mp3";
    /**
     * A result for the music service whose slots are empty, so no particular song is named.
     */
    private static final String PLAY = "{\"text\":\"播放音乐\",\"rc\":0,\"service\":\"music\",\"semantic\":{\"slots\":{}}}";
    /**
     * Static, so the provider instance Robolectric creates reads whatever each test sets; tearDown
     * empties it again.
     */
    static String[][] songs = {};

    /** The device's songs as MediaStore lists them (title, path). */
    public static class Songs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // The cursor uses the caller's projection, and MatrixCursor's RowBuilder.add(column,
            // value) skips columns not in it. Ids run from 1.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < songs.length; i++) {
                c.newRow().add(MediaStore.Audio.Media._ID, String.valueOf(i + 1)).add(MediaStore.Audio.Media.TITLE, songs[i][0])
                        .add(MediaStore.Audio.Media.DATA, songs[i][1]).add(MediaStore.Audio.Media.ARTIST, "歌手");
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final OnlinePlayerProxy player = OnlinePlayerProxy.getInstance();
    private ServiceController<PlayService> service;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        // Registers Songs under the MediaStore authority, so the app's MediaStore queries reach
        // it.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        // MediaInfo(60000, 10) means a 60 000 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new ShadowMediaPlayer.MediaInfo(60000, 10));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), new ShadowMediaPlayer.MediaInfo(30000, 10));
    }

    @After
    public void tearDown() {
        VoiceRun.closeAll();
        // service is set only when startHome found a PlayService intent.
        if (service != null) {
            service.destroy();
        }
        // Resets the static array so the next test starts with no songs.
        songs = new String[][]{};
        AppRun.stop();
    }

    /** Home starts, and runs the PlayService it starts, as Android does. */
    private HomeActivity startHome() {
        HomeActivity home = AppRun.start();
        // Robolectric only records started services. The matching intent is run through create and
        // startCommand(0, 1) so that PlayService actually runs.
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (PlayService.class.getName().equals(i.getComponent().getClassName())) {
                service = Robolectric.buildService(PlayService.class, i).create().startCommand(0, 1);
            }
        }
        return home;
    }

    private boolean playing(String path) throws Exception {
        // Both conditions must hold at once, that it is playing and that the path is the last URL,
        // and they are polled for up to 5 s.
        return AppRun.waitFor(() -> player.isPlaying() && path.equals(player.getLastPlayingUrl()), 5000);
    }

    @Test
    public void voicePlaysTheSongsOnTheDeviceAndPauseResumes() throws Exception {
        // EMULATE makes calls in a wrong MediaPlayer state behave as a device's MediaPlayer does.
        ShadowMediaPlayer.setCreateListener((mp, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        songs = new String[][]{{"歌A", A}, {"歌B", B}};
        VoiceUI voice = VoiceRun.openByMic(startHome());
        SpeechUnderstander.feedText(PLAY);
        assertTrue(playing(A));
        assertEquals("没问题", SpeechSynthesizer.lastSpoken());
        assertTrue(AppRun.waitFor(voice::isFinishing, 5000));

        player.pause();
        assertFalse(player.isPlaying());
        // Index 0 is A, the first entry of songs.
        player.play(0);
        assertTrue(playing(A));
        player.stop();
        player.pause();
        assertFalse(AppRun.waitFor(player::isPlaying, 1000)); // a pause after stop starts nothing
    }

    @Test
    public void nextPreviousAndTheEndOfASongFollowThePlayType() throws Exception {
        songs = new String[][]{{"歌A", A}, {"歌B", B}};
        VoiceRun.openByMic(startHome());
        SpeechUnderstander.feedText(PLAY);
        assertTrue(playing(A));
        player.next();
        assertTrue(playing(B));
        player.pre();
        assertTrue(playing(A));

        // 60 s matches A's 60 000 ms duration from setUp.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // A ends: LOOPER goes on to B
        assertTrue(playing(B));
        // Written straight to the player's preferences; the test expects the next song end to use
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("music_player", Context.MODE_PRIVATE).edit()
                .putInt("last_play_type", PlayType.SINGLE.ordinal()).apply();
        // 31 s covers B's 30 000 ms duration.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS); // B ends: SINGLE plays it again
        assertTrue(playing(B));
        // 1 is B's index in songs.
        assertEquals(1, player.getCurrentPosition());
    }

    @Test
    public void stopWhileASongIsStillLoadingKeepsItSilentUntilPlayedAgain() throws Exception {
        String c = "/sdcard/Music/c.mp3";
        // A 1000 ms preparation delay keeps c in PREPARING long enough to be stopped there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        // A one-element array lets the lambda store the shadow of the player it sees created.
        ShadowMediaPlayer[] shadow = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, s) -> (shadow[0] = s).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        songs = new String[][]{{"歌C", c}};
        VoiceRun.openByMic(startHome());
        SpeechUnderstander.feedText(PLAY);
        assertTrue(AppRun.waitFor(() -> shadow[0].getState() == ShadowMediaPlayer.State.PREPARING, 5000));
        player.stop();
        // Two seconds outlast the 1000 ms preparation, so playback starting once preparation
        // completes would be caught.
        assertFalse(AppRun.waitFor(player::isPlaying, 2000));
        player.play(0);
        assertTrue(playing(c));
    }

    @Test
    public void withNoSongsOnTheDeviceVoicePlaysNothing() throws Exception {
        VoiceUI voice = VoiceRun.openByMic(startHome());
        SpeechUnderstander.feedText(PLAY);
        assertTrue(AppRun.waitFor(voice::isFinishing, 5000));
        // songs is empty here, so the provider returns no rows.
        assertEquals("没有找到歌曲", SpeechSynthesizer.lastSpoken());
        assertFalse(player.isPlaying());
        assertNull(player.getLastPlayingUrl());
    }
}
