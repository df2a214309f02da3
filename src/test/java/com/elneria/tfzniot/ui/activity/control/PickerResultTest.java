/*
 * Checks that the floor-heating picker returns the bus address chosen on its wheel, as a hex
 * string, with the result code and extra name defined on DevMusicPickerActivity.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.widget.Button;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.widget.wheel.AbstractWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerResultTest {
    @Test
    public void warmPickerReturnsTheChosenBusAddressInHex() {
        DevWarmPickerActivity picker = Robolectric.buildActivity(DevWarmPickerActivity.class).setup().get();
        ((AbstractWheel) picker.findViewById(R.id.pattern)).setCurrentItem(12);
        java.util.ArrayList<android.view.View> ok = new java.util.ArrayList<android.view.View>();
        picker.getWindow().getDecorView().findViewsWithText(ok, "确定", android.view.View.FIND_VIEWS_WITH_TEXT);
        ((Button) ok.get(0)).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(DevMusicPickerActivity.RESULT_CODE, shadow.getResultCode());
        // Wheel item 12 comes back as "c", 12 written in hex.
        assertEquals("c", shadow.getResultIntent().getStringExtra(DevMusicPickerActivity.PATTERN_NAME));
    }
}
