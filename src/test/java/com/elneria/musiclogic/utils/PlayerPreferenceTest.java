package com.elneria.musiclogic.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elneria.musiclogic.model.PlayType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loopsUntilATypeIsSaved() {
        assertEquals(PlayType.LOOPER, PlayerPreference.getLastPlayType(context));
    }

    @Test
    public void returnsTheLastSavedType() {
        PlayerPreference.setLastPlayType(context, PlayType.SINGLE);
        PlayerPreference.setLastPlayType(context, PlayType.SHUFFLE);
        assertEquals(PlayType.SHUFFLE, PlayerPreference.getLastPlayType(context));
    }
}
