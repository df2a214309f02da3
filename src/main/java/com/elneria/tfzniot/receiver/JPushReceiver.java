/*
 * The receiver runs each JPush SDK broadcast through a chain of action-string comparisons. It
 * reads that action's values from the intent extras, and any action that matches nothing falls
 * through to a single log line. Only the registration branch writes state that outlives the call,
 * through SystemPreference. Only the notification-opened branch starts anything.
 */
package com.elneria.tfzniot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.SystemPreference;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches JPush broadcasts on their action string. Every branch only logs, except the registration
 * (its id kept as the pref PUSH_TOKEN, which HomeActivity.toConnect falls back to), custom messages (passed
 * on to processCustomMessage) and notification taps (which open HomeActivity).
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle returns an empty string, so this line logs only the action and an empty
		// extras part.
		Logg.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			// Bundle.getString returns null when the key is absent, and that null is then stored
			// unchanged as the token.
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Logg.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);
			// Saving the id under PUSH_TOKEN lets later code read it without waiting for another
			// registration broadcast.
			SystemPreference.setString(context, Constants.getInstance().PUSH_TOKEN, regId);
					
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			 Logg.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			 processCustomMessage(context, bundle);
			  
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Logg.d(TAG, "[JPushReceiver] 接收到推送下来的通知");
			// getInt yields 0 when the notification id extra is missing.
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Logg.d(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Logg.d(TAG, "[JPushReceiver] 用户点击打开了通知:");
			//打开自定义的Activity
			Intent i = new Intent(context, HomeActivity.class);
			// A BroadcastReceiver context has no task of its own, so Android requires NEW_TASK to
			// start an activity from here.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Logg.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// The flag defaults to false when the extra is absent, so a broadcast without it logs
			// as disconnected.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Logg.d(TAG, "[JPushReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Logg.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	private static String printBundle(Bundle bundle) {
		return "";
	}
	/**
	 * Builds one line per extra, choosing the getter by key: the notification id is read as an
	 * int, the connection change as a boolean and every other key as a string. The EXTRA key is
	 * parsed as JSON and expanded into one line per inner key, so {"a":"1","b":"2"} gives "[a -
	 * 1]" and "[b - 2]".
	 */
	private static String printBundle_b(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")){
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty EXTRA string is logged and skipped, so it adds no line to the result.
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Logg.i(TAG, "This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Lines appended before the parse failure stay in the builder, and the loop
					// moves on to the next key.
					Logg.e(TAG, "Get message extra JSON error!");
				}
				
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	private void processCustomMessage(Context context, Bundle bundle) {
	}
}
