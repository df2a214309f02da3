package com.elneria.tfzniot.ui.activity.control;

/**
 * Panel of the generic central air conditioner (dev_CenterAirCondition). Its indoor/outdoor
 * address comes from CenterConditionPickerActivity like the ZH and Daikin units, and it is
 * driven the same way, through the multi-brand VRF gateway frames (query 0x50, keys 0x31-0x34,
 * additive checksum) that CACZHPanelActivity and CACDJRCPanelActivity both send.
 */
public class CACRCPanelActivity extends CACZHPanelActivity {
}
