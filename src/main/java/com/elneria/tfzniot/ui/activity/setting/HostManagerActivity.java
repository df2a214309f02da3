/*
 * Lists the hosts stored in the database, marks the one matching application.dev_key as current,
 * and lets the user switch to another host or add new ones. Choosing a different host marks it Y
 * in the database, resets the connect pattern, saves the default key, updates application.dev_key
 * and sends three broadcasts so other screens refresh. HostReceiver is registered in initData and
 * unregistered in onDestroy. It takes ADD_HOST broadcasts, such as those sent by AddHostActivity,
 * adds unseen IDs to the list and inserts a new record with status N.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.HostInfo;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.HostAdapter;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;

/**
 * 主机管理界面
 * 
 * 
 */
public class HostManagerActivity extends BaseActivity {
	public static final String ADD_HOST = "com.elneria.tfzniot.ui.addhost";
	public static final String ADD_HOST_KEY = "add_host";
	public static final int RESULT_CODE = 10001;
	ListView hostListView;
	HostAdapter adapter;
	ArrayList<HostInfo> elements = new ArrayList<HostInfo>();

	HostReceiver receiver;

	@Override
	public void initView() {
		setContentView(R.layout.host_manager);
		handler = new MyHandler();

		hostListView = (ListView) findViewById(R.id.host_list);
		topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
	}

	@Override
	public void initData() {
		// Records with an empty zkId are skipped; a row is marked chosen when its ID equals the
		// current dev_key.
		ArrayList<ZkInfo> zkList = DBManager.getInstance().qryZkInfos();
		if (zkList != null && zkList.size() > 0) {
			for (ZkInfo zkInfo : zkList) {
				if (!StringUtils.isEmpty(zkInfo.zkId)) {
					elements.add(new HostInfo(zkInfo.zkId, zkInfo.zkPwd, zkInfo.zkDesc, zkInfo.zkInIp, zkInfo.zkInPort, zkInfo.zkId.equals(application.dev_key)));
				}
			}
		}

		adapter = new HostAdapter(ctx, elements);
		hostListView.setAdapter(adapter);
		hostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping the current host just closes the screen, and a row with an empty ID does
				// nothing.
				final HostInfo host = elements.get(arg2);
		        if (!StringUtils.isEmpty(host.zkId)) {
					if (host.zkId.equals(application.dev_key)) {
						finish();
					} else {
						for (HostInfo item : elements) {
							item.isChoose = false;
						}
						host.isChoose = true;
						Logg.d("SPOON", "host.zkId = " + host.zkId);
						adapter.notifyDataSetChanged();
						// The chosen record is set to status Y first, then updateZkInfosExceptId
						// deals with all other records.
						DBManager.getInstance().updateZkInfoStatus(host.zkId, "Y");
						DBManager.getInstance().updateZkInfosExceptId(host.zkId);
						// 切换主机后默认外网优先
						SystemPreference.setInt(ctx, Constants.getInstance().CONNECT_PATTERN, 8194);
						// The new host is stored both in preferences and in application.dev_key.
						SystemPreference.setString(ctx, Constants.getInstance().DEFAULT_KEY, host.zkId);
						application.dev_key = host.zkId;
						// Three broadcasts (exchangehost, updatepattern, updateroom) go out after
						// the stored values change, so any receiver that reads them sees the new
						// host.
						Intent intent = new Intent();
						intent.setAction("com.elneria.tfzniot.ui.exchangehost");
						sendBroadcast(intent);

						Intent intentP = new Intent();
						intentP.setAction("com.elneria.tfzniot.ui.updatepattern");
						sendBroadcast(intentP);

						Intent intentR = new Intent();
						intentR.setAction("com.elneria.tfzniot.ui.updateroom");
						sendBroadcast(intentR);

						finish();
					}
		        }
			}
		});

		// Same version-dependent registration as in AddHostActivity; RECEIVER_NOT_EXPORTED applies
		// from API 33.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ADD_HOST);
		receiver = new HostReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 广播接收
	 * 
	 * 
	 */
	protected class HostReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(ADD_HOST)) {
				String zkId = arg1.getStringExtra(ADD_HOST_KEY);
				if (StringUtils.isEmpty(zkId)) {
					return;
				}
				HostInfo hInfo = new HostInfo(zkId, false);
				// The duplicate check depends on HostInfo equality. A new host is stored with
				// status N, host and remote ports taken from the application, empty strings
				// elsewhere and 0L.
				if (!elements.contains(hInfo)) {
					elements.add(new HostInfo(zkId, false));
					adapter.notifyDataSetChanged();
					ZkInfo zkInfo = new ZkInfo(zkId, "", "", "N", "", "", "", application.hostport, application.netRemoteport, "", "", "", 0L);
					DBManager.getInstance().addZkInfo(zkInfo);
					showRightPopToast(topLayout, "主机添加成功", Color.GREEN);
				} else {
					showRightPopToast(topLayout, "主机已存在", Color.GREEN);
				}
			}
		}
	}

	public void toAddHost(View v) {
		jumpToPage(AddHostActivity.class);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initData.
		unregisterReceiver(receiver);
	}

	/**
	 * Message 0 closes the progress dialog; other codes only reach CommonHandler.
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

}
