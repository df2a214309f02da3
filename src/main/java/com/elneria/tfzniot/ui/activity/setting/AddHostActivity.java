/*
 * Lets the user add a host ID either by scanning a QR code or by typing it, then forwards an
 * accepted ID as an ADD_HOST broadcast to HostManagerActivity and closes. initView builds a
 * two-row list whose row position picks the path. initData registers ScannerReceiver for
 * SCANNER_RESULT so a scan result comes back as a broadcast, and onDestroy unregisters it. Both
 * paths accept an ID only when it is non-empty and exactly 32 characters long; otherwise a pop
 * toast reports an invalid host.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.HostInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.AddHostAdapter;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.zxing.MipcaActivityCapture;

import java.util.ArrayList;

public class AddHostActivity extends BaseActivity {
	/**
	 * Broadcast action ScannerReceiver listens for; the scanned ID travels in the HOST_KEY extra.
	 */
	public static final String SCANNER_RESULT = "com.elneria.tfzniot.ui.scanner";
	public static final String HOST_KEY = "host";
	ScannerReceiver receiver;
	ListView addHostList;
	AddHostAdapter adapter;
	ArrayList<HostInfo> elements;

	@Override
	public void initView() {
		setContentView(R.layout.add_host);
		handler = new MyHandler();

		topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
		addHostList = (ListView) findViewById(R.id.add_host_list);

		// Row order matters: the click handler maps position 0 to scanning and position 1 to
		// manual entry, so reordering these rows means changing the switch too.
		elements = new ArrayList<HostInfo>();
		elements.add(new HostInfo("二维码添加"));
		elements.add(new HostInfo("手动输入"));

		adapter = new AddHostAdapter(ctx, elements, handler);
		addHostList.setAdapter(adapter);
		addHostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (arg2) {
				case 0:
					// Opens the capture screen without waiting for a result; the ID comes back
					// later through ScannerReceiver.
					Intent intent = new Intent();
					intent.setClass(AddHostActivity.this, MipcaActivityCapture.class);
					startActivity(intent);
					break;

				case 1:
					addHostDialog();
					break;

				default:
					break;
				}

			}
		});

	}

	@Override
	public void initData() {
		if (!StringUtils.isEmpty(application.dev_key)) {
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(SCANNER_RESULT);
		receiver = new ScannerReceiver();
		// On API 33 and above the overload with flags is used, and RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

	}

	/**
	 * Reuses the rename dialog layout with a new title and tip; the dialog is 80% of the saved
	 * screen width by 200dp, and a tap outside does not dismiss it.
	 */
	private void addHostDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
		TextView titleText = (TextView) dialogView.findViewById(R.id.title);
		TextView tipText = (TextView) dialogView.findViewById(R.id.tip);
		final TextView zkIdEdit = (TextView) dialogView.findViewById(R.id.name_edit);

		titleText.setText("添加主机");
		tipText.setText("请输入主机id");
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeDialog();
			}
		});

		Button confirmBtn = (Button) dialogView.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The trimmed input must be exactly 32 characters; a blank field or a 31-character
				// ID shows the invalid-host toast and leaves the dialog open for another try.
				if (StringUtils.isEmpty(zkIdEdit.getText().toString().trim()) || zkIdEdit.getText().toString().trim().length() != 32) {
					showRightPopToast(topLayout, "无效的主机", Color.GREEN);
					return;
				}

				Intent intent = new Intent();
				intent.setAction(HostManagerActivity.ADD_HOST);
				intent.putExtra(HostManagerActivity.ADD_HOST_KEY, zkIdEdit.getText().toString().trim());
				// HostManagerActivity's receiver stores the ID; this screen then closes the dialog
				// and finishes itself.
				sendBroadcast(intent);
				closeDialog();
				finish();
			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 扫描广播接收
	 * 
	 * 
	 */
	protected class ScannerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(SCANNER_RESULT)) {
				String zkId = arg1.getStringExtra(HOST_KEY);
				// Same 32-character rule as manual entry, but the value is not trimmed here, so
				// surrounding spaces make it fail.
				if (StringUtils.isEmpty(zkId) || zkId.length() != 32) {
					showRightPopToast(topLayout, "无效的主机", Color.GREEN);
					return;
				}
				Intent intent = new Intent();
				intent.setAction(HostManagerActivity.ADD_HOST);
				intent.putExtra(HostManagerActivity.ADD_HOST_KEY, zkId);
				sendBroadcast(intent);
				// There is no dialog on this path, so the screen finishes right after forwarding
				// the ID.
				finish();
			}
		}

	}

	/**
	 * Handler passed to the adapter; message 0 closes the progress dialog, and other codes only
	 * reach CommonHandler.
	 */
	class MyHandler extends CommonHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData();
			switch (msg.what) {
			case 0:
				closeMyProgressDialog();
				break;
			default:
				break;
			}
		}
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is only set in initData, so the check covers the case where it was never
		// created.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
