package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.view.View;

/**
 * Bus address picker for floor heating (dev_Warm and dev_warm_ferroli,
 * AddDevActivity.DEV_WARM_REQ): the wheel of 0 to 15 and result code 10001 of
 * DevMusicPickerActivity. The panels of these types read deviceCode as hex digits, so the
 * choice goes back under "pattern_name" in hex: 12 is returned as "c", which the panel sends as
 * address 0x0c.
 */
public class DevWarmPickerActivity extends DevMusicPickerActivity {

    @Override
    public void confirmChoose(View source) {
        Intent intent = new Intent();
        intent.putExtra(PATTERN_NAME, Integer.toHexString(patternWheel.getCurrentItem()));
        setResult(RESULT_CODE, intent);
        finish();
    }
}
