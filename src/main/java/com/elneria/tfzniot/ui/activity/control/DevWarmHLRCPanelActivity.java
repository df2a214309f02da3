package com.elneria.tfzniot.ui.activity.control;

import android.view.View;

/**
 * Panel of Hailin floor heating (dev_Warm_HL). It speaks the Hailin thermostat protocol of
 * HLWKQPanelActivity (4800 baud, power register 02, set point register 04 within 5-35, status
 * read 0x41) with the decimal address from DevWarmHLPickerActivity; a heating unit has no
 * cooling, blowing or fan speed, so those controls are hidden.
 */
public class DevWarmHLRCPanelActivity extends HLWKQPanelActivity {

    @Override
    public void initView() {
        super.initView();
        View[] hvacOnly = {blowingInBtn, coolBtn, hotBtn, seekbar, windLImg, windHImg};
        for (View v : hvacOnly) {
            v.setVisibility(View.GONE);
        }
    }
}
