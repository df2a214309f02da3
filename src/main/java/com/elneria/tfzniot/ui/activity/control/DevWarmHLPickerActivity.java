package com.elneria.tfzniot.ui.activity.control;

/**
 * Bus address picker for Hailin floor heating (AddDevActivity.DEV_WARM_HL_REQ): like the LanShe
 * picker it returns "0" to "8" under "pattern_name" with result code 1001, which that request
 * code expects.
 */
public class DevWarmHLPickerActivity extends DevLanSheWindPickerActivity {
}
