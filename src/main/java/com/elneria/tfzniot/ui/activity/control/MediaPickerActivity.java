package com.elneria.tfzniot.ui.activity.control;

/**
 * Address picker for a Midea central air conditioner (AddDevActivity.CAC_MEDIA_REQ). The caller
 * reads the same reply as for the Gree and H2M1 gateways: RESULT_CODE 10001 with the indoor
 * address under "pattern_name" (0-63) and the outdoor one under "temp_value" (0-16).
 */
public class MediaPickerActivity extends GreePickerActivity {
}
