package com.elneria.tfzniot.logic.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elneria.musiclogic.model.Album;
import com.elneria.musiclogic.model.Artist;
import com.elneria.musiclogic.model.MusicEntity;
import com.elneria.musiclogic.model.Track;

import java.util.ArrayList;

/** The songs on the device's shared storage, read from MediaStore for voice playback. */
public class MusicData {
    /** Never null; empty until getMusicList has run. */
    public static ArrayList<MusicEntity> musics = new ArrayList<MusicEntity>();

    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST};

    /**
     * Reads all music (not ringtones or alerts), sorted by title, into musics. Without a result
     * (no storage permission, no provider) musics stays as it was.
     */
    public static ArrayList<MusicEntity> getMusicList(Context context) {
        ArrayList<MusicEntity> list = new ArrayList<MusicEntity>();
        Cursor c;
        try {
            c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        } catch (SecurityException e) {
            return musics;
        }
        if (c == null) return musics;
        try {
            while (c.moveToNext()) {
                Track track = new Track(c.getString(0), c.getString(1), "", 0L, c.getString(2), false);
                Album album = new Album(c.getString(4), c.getString(3), "", "");
                list.add(new MusicEntity(album, new Artist("", c.getString(5), ""), track));
            }
        } finally {
            c.close();
        }
        musics = list;
        return list;
    }
}
