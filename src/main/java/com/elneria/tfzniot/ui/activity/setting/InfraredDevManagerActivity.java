/*
 * Lists the infrared devices stored under the code passed in the TRANS_CODE extra and lets the
 * user remove them. A device whose address has been got is removed through
 * DevInfraredHelper.removeDev while a progress dialog shows, and its success and fail callbacks
 * are posted to simpleHandler before they touch any view. A device without an address is only
 * deleted from the database. After each successful removal the list is reloaded from the database.
 * With no transCode, no adapter is set and the list stays empty.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.IntraredDevItemAdapter;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;

import java.util.ArrayList;
import java.util.List;

public class InfraredDevManagerActivity extends BaseActivity {
	private ListView itemList;
	private IntraredDevItemAdapter adapter;

	/**
	 * Null when the extra is missing; initData then skips building the list.
	 */
	private String transCode = null;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private Handler simpleHandler = new Handler();

	@Override
	public void initView() {
		setContentView(R.layout.setting_infrared_dev_manager);
		itemList = (ListView)findViewById(R.id.item_list);
		transCode = getIntent().getStringExtra("TRANS_CODE");
	}

	@Override
	public void initData() {
		List<DevInfo> dataList =  new ArrayList<DevInfo>();
		if (transCode != null) {
			dataList = DBManager.getInstance().getInfraredDevsByCode(transCode);

			adapter = new IntraredDevItemAdapter(ctx, transCode, dataList);
			adapter.setOnItemRemoveListener(new IntraredDevItemAdapter.OnItemRemoveListener() {

				@Override
				public void handle(View view, final DevInfo devInfo, int position) {
					if (DevInfraredHelper.isAddrGot(devInfo)) {
						showMyProgressDialog("正在删除设备，请稍候...");
						DevInfraredHelper.removeDev(InfraredDevManagerActivity.this, devInfo, new DevInfraredHelper.UdpCallbackListener() {

							@Override
							public void success(DevInfo model) {
								// Posting lets the removal callback update views on the main
								// thread, whatever thread the callback itself runs on.
								simpleHandler.post(new Runnable() {

									@Override
									public void run() {
										closeMyProgressDialog();
										// The list is reloaded from the database rather than
										// having one row dropped, so it matches what is stored.
										adapter.replaceAll(DBManager.getInstance().getInfraredDevsByCode(transCode));
										Toast.makeText(InfraredDevManagerActivity.this, "删除设备成功", Toast.LENGTH_LONG).show();
									}
								});
							}

							@Override
							public void fail(UdpBackBean udpBackBean) {
								simpleHandler.post(new Runnable() {

									@Override
									public void run() {
										closeMyProgressDialog();
										Toast.makeText(InfraredDevManagerActivity.this, "删除设备失败", Toast.LENGTH_LONG).show();
									}
								});
							}
						});
					} else {
						// Without an address, only the local record is deleted and no request is
						// sent.
						DBManager.getInstance().delDev(devInfo);
						adapter.replaceAll(DBManager.getInstance().getInfraredDevsByCode(transCode));
						Toast.makeText(InfraredDevManagerActivity.this, "删除设备成功", Toast.LENGTH_LONG).show();
					}
				}
			});
			itemList.setAdapter(adapter);
			itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				}
			});
		}
	}

	public void back(View v) {
		finish();
	}
}
