package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.ZendeNiaListAdapter;
import com.elneria.tfzniot.ui.adapter.DevAdapter;
import com.elneria.tfzniot.ui.adapter.SensorDevAdapter;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.devs.XmCameraDevice;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;

import hsl.p2pipcam.nativecaller.BridgeService;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.NativeCaller;
import hsl.p2pipcam.nativecaller.PlayListener;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements PlayListener, MyRender.RenderListener,DeviceStatusListener,CameraEventListener{

	/** 房间设备列表数据 */
	ArrayList<DevInfo> mRoomDevCameraInfos;
	ArrayList<DevInfo> mRoomDevLightInfos;
	ArrayList<DevInfo> mRoomDevSensorInfos;
	ArrayList<DevInfo> mRoomDevOtherInfos;

	boolean isHaveZJT;

	/** 本地摄像机 */
	private LinearLayout cameraLayout;

	/** 这个房间有的灯类设备 */
	DevAdapter mLightAdapter;
	/** 这个房间有的传感类设备 */
	SensorDevAdapter mSensorAdapter;
	/** 这个房间有的其它类设备 */
	DevAdapter mOtherAdapter;

	/** BlueCam摄像机列表适配器 */
	ZendeNiaListAdapter mZendeNiaAdapter;
	/** BlueCam摄像机列表 */
	RecyclerView mZendeNiaList;

	/** BlueCam摄像机数据 */
	ArrayList<DevInfo> mBlueCameraInfos;

	/** 当前房间信息 */
	RoomInfo currentRoomInfo;

	public TextView devName;

	XmCameraDevice xmCameraDevice;


	// 点击添加设备按扭入口

	public void toAddDev(View v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("room", currentRoomInfo);
		bundle.putBoolean("isHaveZJT", isHaveZJT);
		bundle.putInt("tag", 20001);
		jumpToPage(AddDevActivity.class, bundle, true,
				1001, false);
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			NativeCaller.SetRender(application.userId, myRender);
			NativeCaller.StartStream(application.userId, 10, 1);

			try {
				JSONObject obj = new JSONObject();
				obj.put("param", 13);
				obj.put("value", 1024);

				NativeCaller.SetParam(application.userId, 8230,
						obj.toString());
				JSONObject obj1 = new JSONObject();
				obj1.put("param", 6);
				obj1.put("value", 15);

				NativeCaller.SetParam(application.userId, 8230,
						obj1.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 30001:
				if (resultCode == 4097) {
					BridgeService.setPlayListener(this);
					new LoadTask().execute();
				}
				break;
		}
	}
	public void back(View v) {
		this.finish();
	}

	/** 返回 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	// 显示修改设命删除框
	public void showEditDialog(final DevInfo dev) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dev_edit_dialog, null);
		Button editNameBtn = (Button) view.findViewById(R.id.edit_name_btn);
		editNameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
				showModifyNameDialog(dev);
			}
		});

		if ("dev_Wireless_DoorLock".equals(dev.deviceType)) {
			Button bindingBtn = (Button) view.findViewById(R.id.binding_btn);
			bindingBtn.setVisibility(View.VISIBLE);

			bindingBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeDialog();

					if (null != application.getDamKey()) {
						if (Constants.getInstance().connectType == 4098) {
							ApiClient.wifiLock(dev, handler,
									1031,
									application.netHost,
									application.netRemoteport,
									application.hostport, zk, dev.deviceCode,
									"06");
						} else {
							ApiClient.wifiLock(dev, handler,
									1031,
									application.host, application.remoteport,
									application.hostport, zk, dev.deviceCode,
									"06");
						}
					}
				}
			});

		}

		Button delBtn = (Button) view.findViewById(R.id.del_btn);
		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
				showDelConfirmDialog(dev);
			}
		});

		ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();

			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}

	// 显示删除密码输入框
	private void showDelConfirmDialog(final DevInfo dev) {

		View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog,
				null);

		/** 标题 */
		TextView titleText = (TextView) view.findViewById(R.id.title);

		/** 密码输入 */
		final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);

		titleText.setText("删除该设备");
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(application.dev_key)) {
					// 获取密码
					ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(
							application.dev_key);
					if (zkInfo != null) {
						String pwd = zkInfo.zkPwd;
						try {
							if (StringUtils.isEmpty(pwd)) {
								pwd = Des3.encode("123456");
							}
							String inputpwd = Des3.encode(pwdEdit.getText().toString());

							if (pwd.equals(inputpwd)) {
								closeDialog();
								if ("dev_Custom_infrare2".equals(dev.deviceType)) {
									//红外转发器特殊处理
									if (DevInfraredHelper.isAddrGot(dev)) {
										//已获取到地址，通过设备删除
										showMyProgressDialog("正在删除设备，请稍候...");
										DevInfraredHelper.removeDev(RoomDevActivity.this, dev, new DevInfraredHelper.UdpCallbackListener() {
											@Override
											public void success(final DevInfo devInfo) {
												handler.post(new Runnable() {
													@Override
													public void run() {
														closeMyProgressDialog();
														mRoomDevOtherInfos.remove(dev);
														mOtherAdapter.notifyDataSetChanged();
														invalidateHeight();
														Toast.makeText(RoomDevActivity.this, "删除设备成功", Toast.LENGTH_LONG).show();
													}
												});

											}

											@Override
											public void fail(UdpBackBean backBean) {
												handler.post(new Runnable() {
													@Override
													public void run() {
														closeMyProgressDialog();
														Toast.makeText(RoomDevActivity.this, "删除设备失败", Toast.LENGTH_LONG).show();
													}
												});

											}
										});
									} else {
										//尚未获取到地址，直接删除设备
										DBManager.getInstance().delDev(dev);
										mRoomDevOtherInfos.remove(dev);
										mOtherAdapter.notifyDataSetChanged();
										invalidateHeight();
										Toast.makeText(RoomDevActivity.this, "删除设备成功", Toast.LENGTH_LONG).show();
									}
								} else {
									if (StringUtils.isEmpty(dev.deviceStorageIndex)
											|| (!"dev_GanYing".equals(dev.deviceType)
											&& !"dev_WXWenShiDu".equals(dev.deviceType)
											&& !"dev_JiaQuan".equals(dev.deviceType)
											&& !"dev_guanggan".equals(dev.deviceType)
											&& !"dev_GasSensor".equals(dev.deviceType)
											&& !"dev_WXGasSensor".equals(dev.deviceType))) {
										// 删除
										DBManager.getInstance().delDev(dev);

										if ("dev_Light".equals(dev.deviceType) || "dev_HotelLight".equals(dev.deviceType)) {
											mRoomDevLightInfos.remove(dev);
											mLightAdapter.notifyDataSetChanged();
										} else if ("dev_GanYing".equals(dev.deviceType)
												|| "dev_WXWenShiDu".equals(dev.deviceType)
												|| "dev_JiaQuan".equals(dev.deviceType)
												|| "dev_guanggan".equals(dev.deviceType)
												|| "dev_GasSensor".equals(dev.deviceType)
												|| "dev_WXGasSensor".equals(dev.deviceType)
												|| "dev_pm2.5".equals(dev.deviceType)
												|| "dev_BodyInduction".equals(dev.deviceType)
												|| "dev_doorContact".equals(dev.deviceType)
												|| "dev_voc".equals(dev.deviceType)
												|| "dev_h2s".equals(dev.deviceType)
												|| "dev_nh3".equals(dev.deviceType)) {
											mRoomDevSensorInfos.remove(dev);
											mSensorAdapter.notifyDataSetChanged();
											Intent intent = new Intent();
											intent.setAction("com.elneria.tfzniot.ui.addremoveroom");
											sendBroadcast(intent);
										} else if ("dev_Camera".equals(dev.deviceType)) {
											mRoomDevCameraInfos.remove(dev);
											cameraLayout.setVisibility(View.GONE);
										} else if ("dev_Camera_xm".equals(dev.deviceType)) {
											xmCameraDevice.remove(dev);
											xmCameraDevice.layoutDisappear();
										} else if ("dev_Camera_NewFeature".equals(dev.deviceType)) {
											mBlueCameraInfos.remove(dev);
											mZendeNiaAdapter.notifyDataSetChanged();
										} else {
											mRoomDevOtherInfos.remove(dev);
											mOtherAdapter.notifyDataSetChanged();
										}
										invalidateHeight();
										if (mBlueCameraInfos.size() < 1) {
											mZendeNiaList.setVisibility(View.GONE);
										}
										// 更新数量
										int count = mRoomDevCameraInfos.size() + mBlueCameraInfos.size() + mRoomDevLightInfos.size() +
												mRoomDevSensorInfos.size()
												+ mRoomDevOtherInfos.size();
										DBManager.getInstance().updateRoomDevCount(
												currentRoomInfo.roomId, count);
									} else {
										// 已存储的传感器通过网关删除
										if (null != application.getDamKey()) {
											if (Constants
													.getInstance().connectType == 4098) {
												showProgressDialog("删除设备");
												ApiClient.delSensor(dev, handler,
														1020,
														application.netHost,
														application.netRemoteport,
														application.hostport, zk);
											} else {
												showProgressDialog("删除设备");
												ApiClient.delSensor(dev, handler,
														1020,
														application.host,
														application.remoteport,
														application.hostport, zk);
											}
										}
									}
								}
							} else {
								CommonUtil.showToast(ctx, "密码输入有误",
										Color.GREEN);
							}
						} catch (Exception e) {
						}

					}
				}
			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200)));

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}


	private void showModifyNameDialog(final DevInfo dev) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.modify_name_dialog, null);

		/** 标题 */
		TextView titleText = (TextView) view.findViewById(R.id.title);

		/** 提示 */
		TextView tipText = (TextView) view.findViewById(R.id.tip);

		/** 名称输入 */
		final TextView nameEdit = (TextView) view.findViewById(R.id.name_edit);

		titleText.setText("修改该设备名称");
		tipText.setText("请输入设备名称");
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils
						.isEmpty(nameEdit.getText().toString().trim())) {
					closeDialog();
					dev.deviceName = nameEdit.getText().toString().trim();
					if ("dev_Light".equals(dev.deviceType)
							|| "dev_HotelLight".equals(dev.deviceType)) {
						mLightAdapter.notifyDataSetChanged();
					} else if ("dev_GanYing".equals(dev.deviceType)
							|| "dev_WXWenShiDu".equals(dev.deviceType)
							|| "dev_JiaQuan".equals(dev.deviceType)
							|| "dev_voc".equals(dev.deviceType)
							|| "dev_pm2.5".equals(dev.deviceType)
							|| "dev_GasSensor".equals(dev.deviceType)
							|| "dev_WXGasSensor".equals(dev.deviceType)
							|| "dev_BodyInduction".equals(dev.deviceType)
					|| "dev_doorContact".equals(dev.deviceType)
							|| "dev_guanggan".equals(dev.deviceType)
							|| "dev_nh3".equals(dev.deviceType)
							|| "dev_h2s".equals(dev.deviceType)) {
						mSensorAdapter.notifyDataSetChanged();
					} else if ("dev_Camera".equals(dev.deviceType)) {
						devName.setText(dev.deviceName);
					} else if ("dev_Camera_xm".equals(dev.deviceType)) {
						xmCameraDevice.changeName(dev.deviceName);
					} else {
						mOtherAdapter.notifyDataSetChanged();
					}
					invalidateHeight();
					DBManager.getInstance().updateDevName(dev);

				}
			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200)));

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}

	// 显示智能电子锁输入密码框
	public void showOpenElockConfirmDialog(final DevInfo info) {

		View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog,
				null);

		/** 标题 */
		TextView titleText = (TextView) view.findViewById(R.id.title);

		/** 密码输入 */
		final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);

		titleText.setText("智能电子锁");
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(application.dev_key)) {
					// 获取密码
					ZkInfo zkInfo = null;
					try {
						zkInfo = DBManager.getInstance().qryZkInfoById(
								application.dev_key);
						String pwd = zkInfo.zkPwd;
						if (StringUtils.isEmpty(pwd)) {
							pwd = Des3.encode("123456");
						}
						String inputpwd = Des3.encode(pwdEdit.getText().toString());

						if (pwd.equals(inputpwd)) {
							closeDialog();
							pressLightKeylogic(info);

						} else {
							CommonUtil.showToast(ctx, "密码输入有误",
									Color.GREEN);
						}
					} catch (Exception e) {
					}
				}
			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200)));

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}

}
