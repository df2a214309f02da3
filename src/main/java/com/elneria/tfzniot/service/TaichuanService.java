/*
 * This service wraps the shared bznzAVActivity object. onCreate publishes the service in the
 * static instance field, registers it as the AV delegate and sizes the AV view. onDestroy releases
 * the AV object and clears instance. Calls for pickup, hangup, unlock and idle state go from this
 * service to the AV object. Delegate callbacks come back the other way: showphoneUI opens
 * MainActivity, and the view and the finish on an over command go to whichever MainActivity was
 * set through setActivity.
 */
package com.elneria.tfzniot.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.SystemPreference;
import com.example.serverudp.MainActivity;
import com.example.serverudp.bznzAVActivity;
import com.example.serverudp.bznzAVActivityDelegate;

public class TaichuanService extends Service implements bznzAVActivityDelegate {
	/**
	 * Other code reaches the running service through this field, which is non-null only between
	 * onCreate and onDestroy.
	 */
	public static TaichuanService instance = null;
	private final String TAG = "TaichuanService";
	private bznzAVActivity m_avActivity;
	/**
	 * Set to true by receiveTPBroadcast; setInit is the only other writer.
	 */
	private boolean isInit = false;
	private MainActivity activity;
	
	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}
	public MainActivity getActivity() {
		return activity;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind, so the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logg.d(TAG, "--onCreate()--");

		instance = this;

		m_avActivity = bznzAVActivity.getInstance();
		m_avActivity.setbznzAVActivityListener(this);

		// The view is inset by 30 dp on the left and top and is 180 dp tall. Its width is the
		// stored screenWidth minus both side margins: if dip2px(30) gives 90 and screenWidth is
		// 1080, the width is 1080 - 180 = 900.
		m_avActivity.initAVActivity(
				DensityUtil.dip2px(this, 30),
				DensityUtil.dip2px(this, 30),
				SystemPreference.getInt(getApplicationContext(), "screenWidth") - DensityUtil.dip2px(this, 30) * 2,
				DensityUtil.dip2px(this, 180));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logg.d(TAG, "--onDestroy()--");
		if (m_avActivity != null) {
			m_avActivity.release();
		}

		instance = null;
	}
	/**
	 * 接人
	 */
	public boolean pickupMessage(){
		// Each of these forwards to m_avActivity and returns its answer, so each one needs
		// onCreate to have run first.
		return m_avActivity.pickupMessage();
	}

	public boolean handupMessage(){
		return m_avActivity.handupMessage();
	}
	/**
	 * 开锁
	 */
	public boolean unlockMessage(){
		return m_avActivity.unlockMessage();
	}
	/**
	 * 是否在通话获取消息
	 */
	public boolean isIdle(){
		return m_avActivity.isIdle();
	}
	@Override
	public void addAVActivityView(View m_image) {
		// With no MainActivity registered, the AV view is dropped.
		if (activity!=null) {
			activity.addAVActivityView(m_image);
		}
	}

	public void initViews(float left,float top,float width,float height) {
		m_avActivity.initViews(left, top, width, height);
	}

	@Override
	public void receiveTPBroadcast(String host) {
		Logg.d(TAG, "receiveTPBroadcast: " + host);
		// This is set on every broadcast, whatever the host.
		isInit = true;
	}

	@Override
	public void receiveTPCmd_Call() {
		Logg.d(TAG, "receiveTPCmd_Call");
		
	}

	@Override
	public void receiveTPCmd_Talk() {
		Logg.d(TAG, "receiveTPCmd_Talk");
		
	}

	@Override
	public void receiveTPCmd_Over() {
		Logg.d(TAG, "receiveTPCmd_Over");
		// The registered MainActivity is closed when the call ends, and nothing happens if none is
		// set.
		if (activity!=null) {
			activity.finish();
		}
		
	}

	@Override
	public void showphoneUI() {
		Intent phoneIntent=new Intent(this,MainActivity.class);
		// The service has no task of its own, so NEW_TASK is needed to start the activity from it.
		phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(phoneIntent);
		
	}
}
