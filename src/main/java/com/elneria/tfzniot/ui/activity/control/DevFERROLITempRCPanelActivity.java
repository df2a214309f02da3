package com.elneria.tfzniot.ui.activity.control;

/**
 * Panel of Ferroli heating (dev_warm_ferroli). AddDevActivity gives this type the same
 * DevWarmPickerActivity and DEV_WARM_REQ as dev_Warm, so the device carries the same one-byte
 * hex bus address and is driven with the floor-heating frames of DevWarmRCPanelActivity:
 * on/off, set temperature 5-35, room temperature.
 */
public class DevFERROLITempRCPanelActivity extends DevWarmRCPanelActivity {
}
