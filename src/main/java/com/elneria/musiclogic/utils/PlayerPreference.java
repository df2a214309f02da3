package com.elneria.musiclogic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elneria.musiclogic.model.PlayType;

/** The player's saved settings: the last play type, kept as its ordinal. */
public class PlayerPreference {
    private static final String NAME = "music_player";
    private static final String KEY_PLAY_TYPE = "last_play_type";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** LOOPER until a type has been saved. */
    public static PlayType getLastPlayType(Context context) {
        return PlayType.convert(prefs(context).getInt(KEY_PLAY_TYPE, PlayType.LOOPER.ordinal()));
    }
}
