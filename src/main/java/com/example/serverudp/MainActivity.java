/*
 * Call-control screen whose pick-up, hang-up and unlock buttons forward to the shared
 * TaichuanService instance, closing the screen after a successful hang-up. initView fetches the
 * service and tags each button; initData then registers this activity with the service and passes
 * it sizes for a video area. While resumed it sets application.phoneUIDisplay, clearing it on stop
 * and destroy, and onDestroy unregisters itself from the service.
 */
package com.example.serverudp;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.service.TaichuanService;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.SystemPreference;

@SuppressLint("DefaultLocale")
public class MainActivity extends BaseActivity implements View.OnClickListener {

	Button btnPickUP, btnHandUP, btnUnLock;
	private static String LOG_TAG = "BZNZ_log";
	/**
	 * Copied from TaichuanService.instance in initView; while it is null every button tap is
	 * ignored and back simply closes the screen.
	 */
	TaichuanService service;

	@Override
	public void onClick(View v) {
		// The tag is the Integer set in initView, and its value selects the action below.
		int tag = (int) v.getTag();
		if (service == null)
			return;

		switch (tag) {
		case 0x1002:
			if (service.pickupMessage())
				Logg.d(LOG_TAG, "Button PickUP YES");
			else
				Logg.d(LOG_TAG, "Button PickUP NO");
			break;
		case 0x1003:
			if (service.handupMessage()) {
				Logg.d(LOG_TAG, "Button HandUP YES");
				// The screen closes only when the hang-up request reports success; on failure it
				// stays open.
				finish();
			} else
				Logg.d(LOG_TAG, "Button HandUP NO");
			break;
		case 0x1004:
			if (service.unlockMessage())
				Logg.d(LOG_TAG, "Button Unlock YES");
			else
				Logg.d(LOG_TAG, "Button Unlock NO");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.phoneUIDisplay = true;// 代表当前来电界面显示
	}

	@Override
	protected void onStop() {
		super.onStop();
		application.phoneUIDisplay = false;// 代表当前来电界面销毁
	}

	@Override
	public void onBackPressed() {
		// While the service is not idle, back first requests a hang-up, and the screen stays open
		// if that request fails.
		if(service != null && !service.isIdle()){//通话中按返回键先挂断
			if (service.handupMessage()) {
				Logg.d(LOG_TAG, "Button HandUP YES");
				super.onBackPressed();//挂机后关闭界面
			} else {
				Logg.d(LOG_TAG, "Button HandUP NO");
			}
		}else
			super.onBackPressed();
    }
	/**
	 * 添加通话界面的视频
	 * 
	 * @param mImage
	 */
	public void addAVActivityView(View mImage) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Adds the view on top of the existing content at its own wrapped size.
		addContentView(mImage, lp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.phoneUIDisplay = false;// 代表当前来电界面销毁
		// Unregisters this activity so the service no longer calls back into a destroyed screen.
		if (service != null)
			service.setActivity(null);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_main);

		service = TaichuanService.instance;

		btnPickUP = (Button) findViewById(R.id.buttonPickUP);
		btnHandUP = (Button) findViewById(R.id.buttonHandUP);
		btnUnLock = (Button) findViewById(R.id.buttonUnLock);

		btnPickUP.setOnClickListener(this);
		btnPickUP.setTag(0x1002);
		btnHandUP.setOnClickListener(this);
		btnHandUP.setTag(0x1003);
		btnUnLock.setOnClickListener(this);
		btnUnLock.setTag(0x1004);
	}

	@Override
	public void initData() {
		// Needs initView to have set service first; otherwise nothing is registered.
		if (service != null) {
			service.setActivity(this);
			// The third argument is the stored screen width minus two 30dp margins; for example,
			// with screenWidth 1080 and dip2px giving 90 for 30, it is 1080 - 180 = 900.
			service.initViews(
					DensityUtil.dip2px(this, 30),
					DensityUtil.dip2px(this, 30),
					SystemPreference.getInt(getApplicationContext(),
							"screenWidth")-DensityUtil.dip2px(this, 30) * 2,
					DensityUtil.dip2px(this, 180));
		}
	}
}
