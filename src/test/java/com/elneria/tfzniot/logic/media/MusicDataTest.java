/*
 * Checks that MusicData.getMusicList copies each row of the media store's audio table into
 * MusicData.musics, field by field. FakeMedia is registered under MediaStore.AUTHORITY and answers
 * with one fixed row. The list must therefore hold exactly one MusicEntity whose track, artist and
 * album parts carry that row's values.
 */
package com.elneria.tfzniot.logic.media;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elneria.musiclogic.model.MusicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicDataTest {
    /** Serves one song for the audio table, with the columns asked for. */
    public static class FakeMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // The cursor's columns are the projection the caller asked for. RowBuilder.add(column,
            // value) skips columns that are not in it, so only requested columns get values.
            MatrixCursor c = new MatrixCursor(projection);
            // Any other URI gets an empty cursor with the same columns.
            if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) return c;
            MatrixCursor.RowBuilder row = c.newRow();
            row.add(MediaStore.Audio.Media._ID, "7").add(MediaStore.Audio.Media.TITLE, "Song")
                    .add(MediaStore.Audio.Media.DATA, "/music/song.mp3").add(MediaStore.Audio.Media.ALBUM, "Disc")
                    .add(MediaStore.Audio.Media.ALBUM_ID, "3").add(MediaStore.Audio.Media.ARTIST, "Singer");
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsEachSongIntoMusics() {
        // Registration must come before getMusicList so that its resolver query reaches FakeMedia.
        Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
        MusicData.getMusicList(context);
        // musics is a static list, so the size of 1 assumes it held nothing before this call.
        assertEquals(1, MusicData.musics.size());
        MusicEntity m = MusicData.musics.get(0);
        assertEquals("7", m.track.id);
        assertEquals("Song", m.track.name);
        assertEquals("/music/song.mp3", m.track.path);
        assertEquals("Singer", m.artist.artistName);
        assertEquals("3", m.album.albumId);
        assertEquals("Disc", m.album.albumName);
    }
}
