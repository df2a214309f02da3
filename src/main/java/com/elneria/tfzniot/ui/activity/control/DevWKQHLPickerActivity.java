package com.elneria.tfzniot.ui.activity.control;

/**
 * Bus address picker for the Hailin thermostat (AddDevActivity.DEV_WENKONGQ_HL_REQ): returns "0"
 * to "8" under "pattern_name" with result code 1001, which that request code expects.
 */
public class DevWKQHLPickerActivity extends DevLanSheWindPickerActivity {
}
