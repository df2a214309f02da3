/*
 * Acts on the boot-completed broadcast by reading alert settings from SystemPreference. It reads
 * the stored hour and minute only when alertSettings equals the string "1", and then checks that
 * both are non-null and non-empty.
 */
package com.elneria.tfzniot.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elneria.tfzniot.utils.SystemPreference;

public class StartPhoneService extends BroadcastReceiver {
	static final String Action = "android.intent.action.BOOT_COMPLETED";
	private final static String TAG = "StartPhone";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Action)) {
			String result = SystemPreference.getString(context, "alertSettings");
			// The null check comes first, so an absent alertSettings value ends handling without
			// reading the time.
			if (result != null && result.equals("1")) {
				String settingsHours = SystemPreference.getString(context, "settingsHours");
				String settingsMins = SystemPreference.getString(context, "settingsMins");
				if (settingsHours != null && settingsMins != null && !"".equals(settingsHours) && !"".equals(settingsMins)) {
				}
			}
		}
	}

}
