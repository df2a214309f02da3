/*
 * Abstract base for the app's activities: it sets up the window, takes the shared application
 * object and its zk, and joins the shared activityList in onCreate. It then calls the subclass's
 * initView and initData, and registers a receiver whose three actions update the connection button
 * and the application's connection state. Subclasses get helpers for progress dialogs and page
 * switches inside HomeActivity's pageContainer, plus a popup toast that CommonHandler closes. The
 * UDP helpers pack plaintext with zk and the application's damKey, then call sendData. sendData
 * pauses ControlService's keep-alive, sends to the host chosen by connectType, waits for a
 * matching reply, and restarts the keep-alive. Subclasses must assign handler, because dialog
 * cancels and the popup timer post to it.
 */
package com.elneria.tfzniot.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.net.PortalHttpClient;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.service.asynctask.AsyncImageLoaderManager;
import com.elneria.tfzniot.ui.activity.control.UdpServerTool;
import com.elneria.tfzniot.ui.activitymanage.ActivityTaskManager;
import com.elneria.tfzniot.ui.widget.BonyConnBtn;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ZK;
import com.githang.statusbar.StatusBarCompat;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import lombok.Lombok;

/**
 * activity适配关键程序
 */
public abstract class BaseActivity extends FragmentActivity {

	public static final String TAG = "BaseActivity";

	/**
	 * Application context, not this activity; the popup inflation and the SystemPreference lookup
	 * use it.
	 */
	public Context ctx;

	// 进度条
	public ProgressDialog pdDialog = null;
	public TextView msgText = null;
	public ProgressDialog myPdDialog = null;
	public ProgressDialog myPdDialog2 = null;
	public Dialog dialog = null;
	public Dialog subDialog = null;
	/**
	 * Null until a subclass assigns it (for example a CommonHandler). The dialog cancel listeners
	 * check for null and skip posting.
	 */
	public Handler handler;
	
	public BoniApplication application;
	
	//连接（在不同页面上标记）
	protected BonyConnBtn connectBtn;
	/**
	 * Copied from the application in onCreate; the send_* methods refuse to pack data while it is
	 * null.
	 */
	public ZK zk;
	public RelativeLayout topLayout;
	public String address;
	public String position;
	public String deviceId;
	public String recstr;
	protected PopupWindow mPopup;

	/**
	 * Broadcast actions handled by DisconnectReceiver and registered in onCreate.
	 */
	public static final String DISCONNECT = "com.elneria.tfzniot.disconnect";
	public static final String SECURITY = "com.elneria.tfzniot.security";
	public static final String CLOSE_SECURITY = "com.elneria.tfzniot.closesecurity";
	public static final int LOGIN_OUT_TYPE = 999;
	/**
	 * Message code that CommonHandler treats as "close the popup"; showRightPopToast posts it one
	 * second after showing.
	 */
	public static final int DISMISS_POP = 65536;
	public static final int HAS_OPERATIONS_REQUEST_TYPE = 10;
	
	public static final int IS_SERIAL_OK = 11;

	//udp服务
	public static int default_timeOutSec=5;//默认5秒超时
	
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
	 * long as the activity.
	 */
	DisconnectReceiver disconnectReceiver;
	/**
	 * Read by backPage from the previous page's instance and passed along as the back page title.
	 */
	protected String currentPageTitle;
	protected String fromPageTitle;

	/**
	 * DISCONNECT marks the link as failed, sets connectType to 0 and drops the dam key. Until a
	 * new key is set, the send_* methods return null. The two security actions only act when the
	 * page has a connect button; they pick the icon from connectType and toggle isSecur.
	 */
	protected class DisconnectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(DISCONNECT.equals(action)){
				if(connectBtn!=null){
					connectBtn.setIcon(R.drawable.connect_failed);
					connectBtn.setStatus("", Color.RED);
				}
				// With connectType 0, sendData targets application.host rather than netHost.
				Constants.getInstance().connectType = 0;
				application.isGettedDamKey=false;
				// A null damKey fails the guard in both send_*_ByDmKey methods, so no packets are
				// packed after a disconnect.
				application.setDamKey(null);
			}else if(SECURITY.equals(action)){
				if(connectBtn!=null){
					// The same connectType value 4098 makes sendData use netHost and
					// netRemoteport, so icon and target stay consistent.
					if(Constants.getInstance().connectType == 4098){
						connectBtn.setIcon(R.drawable.connect_sucess);
					}else{
						connectBtn.setIcon(R.drawable.inner_connect_sucess);
					}
					connectBtn.setStatus("安防模式", Color.parseColor("#666666"));
					application.isSecur = true;
				}
			}else if(CLOSE_SECURITY.equals(action)){
				if(connectBtn!=null){
					if(Constants.getInstance().connectType == 4098){
						connectBtn.setIcon(R.drawable.connect_sucess);
					}else{
						connectBtn.setIcon(R.drawable.inner_connect_sucess);
					}
					connectBtn.setStatus("", Color.parseColor("#666666"));
					application.isSecur = false;
				}
			}
		}
	};

	/**
	 * Step order matters here. requestWindowFeature must come before any content view is set, so
	 * it precedes initView. initData runs after the views exist. The receiver is registered last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ctx = getApplicationContext();
		application = (BoniApplication) getApplication();
		zk = application.zk;
		// Removed again in onDestroy; confirmExit iterates this list to finish every page.
		Constants.getInstance().activityList.add(this);
		initView();
		// On API 21 and up, sets a white status bar and switches it to light mode so the icons
		// stay visible.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), false);
			CommonUtil.statusBarLightMode(this);
		}
		initData();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DISCONNECT);
		filter.addAction(SECURITY);
		filter.addAction(CLOSE_SECURITY);
		disconnectReceiver = new DisconnectReceiver();
		// From API 33 a registered receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(disconnectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(disconnectReceiver, filter);
		}
	}

	/**
	 * Called from onCreate before the status bar styling and before initData.
	 */
	public abstract void initView();

	public abstract void initData();

	/**
	 * 显示一个进度框
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		// Dismiss any earlier dialog so only one pdDialog is ever on screen.
		if (pdDialog != null) {
			pdDialog.dismiss();
			pdDialog = null;
		}
		// Indeterminate and cancelable: the back key cancels it, while outside touches are blocked
		// on the next line.
		pdDialog = ProgressDialog.show(this, "", msg, true, true);
		pdDialog.setCanceledOnTouchOutside(false);
		// Cancelling aborts PortalHttpClient requests and posts what = -1 so the subclass handler
		// can react to the abort.
		pdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				PortalHttpClient.getInstance().shutdown();
			    if (handler != null) {
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 显示一个圆形进度框1
	 * 
	 * @param msg
	 */
	public void showMyProgressDialog(String msg) {
		// Same replace-then-show rule as showProgressDialog, but it uses the myPdDialog slot that
		// jumpToPage closes.
		if (myPdDialog != null) {
			myPdDialog.dismiss();
			myPdDialog = null;
		}
		myPdDialog = ProgressDialog.show(this, "", msg, true, true);
		myPdDialog.setCanceledOnTouchOutside(false);
		myPdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				PortalHttpClient.getInstance().shutdown();
			    if (handler != null) {
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 显示一个圆形进度框2
	 * 
	 * @param msg
	 */
	public void showMyProgress2Dialog(String msg) {
		if (myPdDialog2 != null) {
			myPdDialog2.dismiss();
			myPdDialog2 = null;
		}
		// Built by hand with the myProcessDlg style instead of ProgressDialog.show, so the window
		// can be adjusted before showing.
		myPdDialog2 = new ProgressDialog(this, R.style.myProcessDlg);

		Window window = myPdDialog2.getWindow();
		if(window != null){
			// Clearing the dim flag and setting the dim amount to 0 leaves the page behind fully
			// visible.
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(0f);

		}
		myPdDialog2.setTitle("");
		myPdDialog2.setMessage(msg);
		myPdDialog2.setIndeterminate(false);
		myPdDialog2.setCancelable(true);
		myPdDialog2.setCanceledOnTouchOutside(false);
		myPdDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myPdDialog2.setCanceledOnTouchOutside(false);
		
		myPdDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				PortalHttpClient.getInstance().shutdown();
			    if (handler != null) {
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		});
		
		// Shown only after all settings and the cancel listener are in place.
		myPdDialog2.show();
	}

	/**
	 * 设置MyProgressDialog的显示文字
	 * 
	 * @param msg
	 */
	public void setMyProgressMsg(String msg) {
		// Only affects myPdDialog; it does nothing if that dialog is not showing.
		if (myPdDialog != null) {
			myPdDialog.setMessage(msg);
		}
	}

	/**
	 * 显示一个圆形进度框
	 * 
	 * @param view
	 */
	public void showMyProgressDialog(View view) {
		if (myPdDialog != null) {
			myPdDialog.dismiss();
			myPdDialog = null;
		}
		// Shown with an empty title and message, then its content is replaced by the caller's
		// view.
		myPdDialog = ProgressDialog.show(this, "", "", true, true);
		myPdDialog.setCanceledOnTouchOutside(false);
		myPdDialog.setContentView(view);
		
		myPdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				PortalHttpClient.getInstance().shutdown();
			    if (handler != null) {
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 显示一个提示框（空实现）
	 * @param msg
	 */
	public void showMessageTipDialog(String msg) {
	}
	/**
	 * 设备连接错误信息提示框（空实现）
	 * @param msg
	 */
	public void showCommErrorDialog(String msg) {
	}
	/**
	 * 关闭进度框
	 */
	public void closeProgressDialog() {
		// Each close method is null-safe and clears its field, so a later show does not dismiss a
		// stale dialog.
		if (pdDialog != null) {
			pdDialog.dismiss();
			pdDialog = null;
		}
	}

	/**
	 * 关闭进度框1
	 */
	public void closeMyProgressDialog() {
		if (myPdDialog != null) {
			myPdDialog.dismiss();
			myPdDialog = null;
		}
	}

	/**
	 * 关闭进度框2
	 */
	public void closeMyProgress2Dialog() {
		if (myPdDialog2 != null) {
			myPdDialog2.dismiss();
			myPdDialog2 = null;
		}
	}

	/**
	 * 关闭系统Dialog
	 */
	public void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 关闭系统子窗口Dialog
	 */
	public void closeSubDialog() {
		if (subDialog != null) {
			subDialog.dismiss();
			subDialog = null;
		}
	}

	/**
	 * Time of the last "press again" prompt. Starting at 0 means the first confirmExit call always
	 * shows the toast.
	 */
	private long exitTime = 0;
	/**
	 * 确认退出
	 */
	public void confirmExit(){
		// Two calls within 2000 ms exit the app. Example: a call at t=10000 shows the toast and
		// stores 10000. A call at t=11500 (diff 1500) exits, while one at t=12500 (diff 2500) only
		// shows the toast again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {

			// Exit path: release the image loader and reset the key flag. Then finish every page
			// in activityList, clear the page name list, and let ActivityTaskManager close the
			// rest.
			AsyncImageLoaderManager.getInstance().release();
			application.isGettedDamKey = false;
			//退出前先清空activityList中activity对象
			for(Activity act : Constants.getInstance().activityList){
				act.finish();
			}
			Constants.getInstance().activityNameList.clear();
			ActivityTaskManager.getInstance().closeAllActivity();//关闭所有Activity

		}
	}

	public void jump2() {
	}

	/**
	 * intent跳转
	 * @param cls
	 * @param b
	 * @param forResult  -- true ： 存在返回，当返回的时候执行onActivityResult()，在该方法中判断requestCode重新刷新页面
	 * @param requestCode
	 * @param isFinish true:当切换页面时销毁切换前的页面， false :不销毁
	 */
	public void jumpToPage(Class<?> cls, Bundle b, boolean forResult, int requestCode, boolean isFinish) {
		// A null class does nothing at all, and the dialog is not closed either.
		if (cls != null) {
			Intent intent = new Intent();
			intent.setClass(this, cls);
			if (b != null) {
				intent.putExtras(b);
			}
			if (forResult) {
				startActivityForResult(intent, requestCode);
			} else {
				startActivity(intent);
			}
			// Closes the circular progress dialog once the start request is issued, before this
			// page may finish.
			closeMyProgressDialog();
			if (isFinish) {
				finish();
			}
		}
	}

	/**
	 * intent跳转
	 * @param cls
	 * @param b
	 * @param isFinish true:当切换页面时销毁切换前的页面， false :不销毁
	 */
	public void jumpToPage(Class<?> cls, Bundle b, boolean isFinish) {
		// Plain start without a result.
		jumpToPage(cls, b, false, 0, isFinish);
	}

	
	/**
	 * intent跳转
	 * @param cls
	 */
	public void jumpToPage(Class<?> cls) {
		jumpToPage(cls, null, false, 0, false);
	}
	
	/**
	 * All public switchPage overloads reach the private version with isBack false.
	 */
	public void switchPage(Class<?> cls, boolean isQuickEnter, Bundle bundle) {
		this.switchPage(cls, bundle, false, false, null, isQuickEnter);
	}
	
	public void switchPage(Class<?> cls, boolean isQuickEnter) {
		this.switchPage(cls, null, false, false, null, isQuickEnter);
	}

	/**
	 * Same as switchPage(cls, null, false): keep the current page and do not quick-enter.
	 */
	public void switchPage(Class<?> cls) {
		this.switchPage(cls, null, false);
	}
	
	public void switchPage(Class<?> cls, Bundle b, boolean isFinish) {
		this.switchPage(cls, b, isFinish, false, null, false);
	}
	
	/**
	 * 返回到上一级页面
	 */
	protected void backPage() {
		// Fewer than two page names means there is no previous page, so back becomes the two-press
		// exit request.
		if(Constants.getInstance().activityNameList.size()<2){
			confirmExit();
		}else{
			// The second-to-last name is the previous page. Example: with names [A, B, C] on page
			// C, back shows B with isFinish true, so C's name is removed and C is destroyed.
			BaseActivity backAct=(BaseActivity)ActivityTaskManager.getInstance().getActivity(Constants.getInstance().activityNameList.get(Constants.getInstance().activityNameList.size()-2));
			Class<?> cls = backAct.getClass();
			this.switchPage(cls, null, true, true, backAct.currentPageTitle, false);
		}
	}
	
	/**
	 * 跳转到指定页面
	 * @param cls
	 */
	private void switchPage(Class<?> cls, Bundle bundle, boolean isFinish, boolean isBack, String backPageTitle, boolean isQuickEnter) {
		// Works only when this page runs inside HomeActivity; otherwise the call does nothing.
		if (getParent() instanceof HomeActivity) {
			HomeActivity activity = (HomeActivity) getParent();
			if (cls != null) {
				// The container holds one page at a time, so it is emptied before the new window
				// is added.
				activity.pageContainer.removeAllViews();
				Intent intent = new Intent(this, cls);
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				//不是点击的返回键
				if (!isBack) {
					//非快速回退，1.移除list中activity path、activitymanager移除activity 、销毁activity
					if(!isQuickEnter){
						// Normal switch: forget the target's name and destroy its existing
						// embedded instance, so a fresh one is started below.
						Constants.getInstance().activityNameList.remove(cls.getName());
						ActivityTaskManager.getInstance().removeActivityNotFinish(cls.getName());
						activity.destroy(cls.getName(), activity.getLocalActivityManager());
					}else{
					//快速回退，刷新activity path的位置
						Constants.getInstance().activityNameList.remove(cls.getName());
						// Quick enter: move the name to the end of the list; the existing instance
						// is not destroyed.
						Constants.getInstance().activityNameList.add(cls.getName());
					}
				}
				//将切换后的页面对象添加到当前activity循环结构中
				Window mWindow = activity.getLocalActivityManager().startActivity(cls.getName(), intent);
				// The started page's decor view fills the container.
				activity.pageContainer.addView(mWindow.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The current page is removed only after the new one is in the container. Its
				// name, task entry and embedded instance are all dropped.
				if(isFinish){
					Constants.getInstance().activityNameList.remove(this.getClass().getName());
					ActivityTaskManager.getInstance().removeActivityNotFinish(this.getClass().getName());
					activity.destroy(this.getClass().getName(), activity.getLocalActivityManager());
				}
			}
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public void onBackPressed() {
		// Only finishes this activity; the in-container back navigation is backPage.
		Logg.i(getClass().getName() + " onBackPressed()");
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the list registration and receiver registration made in onCreate.
		Constants.getInstance().activityList.remove(this);
		unregisterReceiver(disconnectReceiver);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent runs only for touches that no view consumed. A press on empty space hides
		// the soft keyboard from the focused view.
		InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Works as a toggle: if the popup is showing, this call only dismisses it and msg is not
	 * shown. Otherwise it sets the text, shows the popup below the anchor offset by the stored
	 * screenWidth and 60dp, and schedules DISMISS_POP for 1000 ms later. Any exception, such as a
	 * null handler, is swallowed.
	 */
	public void showRightPopToast(View topLayout,String msg, int color) {
		try{
			if (!isFinishing()) {
				if (mPopup != null && mPopup.isShowing()) {
					mPopup.dismiss();
				} else {
					initPopWindow(msg, color);
					if (topLayout != null) {
						mPopup.showAsDropDown(topLayout, SystemPreference.getInt(ctx, "screenWidth"), DensityUtil.dip2px(ctx, 60f));
					}
						Message message = Message.obtain();
						message.what = DISMISS_POP;
						handler.sendMessageDelayed(message, 1000);
				}
			}
		}catch(Exception e){
		}
	}
	/**
	 * The popup is created once and reused; later calls only replace the text and color.
	 */
	private void initPopWindow(String msg, int color) {
		if (mPopup == null) {
			View popView = LayoutInflater.from(ctx).inflate(R.layout.toast_layout, null);
			mPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable lets a focusable PopupWindow close on outside touches and the
			// back key on older platform versions.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setFocusable(true);
			mPopup.setTouchable(true);
			mPopup.setAnimationStyle(R.style.popwin_anim_style);
			TextView textView = (TextView) popView.findViewById(R.id.msg);
			textView.setText(msg);
			textView.setTextColor(color);
		} else {
			View popView = mPopup.getContentView();
			TextView textView = (TextView) popView.findViewById(R.id.msg);
			textView.setText(msg);
			textView.setTextColor(color);
		}
	}
	
	
	/**
	 * 客户端封包，发送，等待接收,返回解密后的接收 --- 默认5秒超时
	 * @param cmd
	 * @param data 发送的数据，直传明文，方法内部有封包，找dam拿道密钥
	 * @param backType 用来确定某个接收是否准确对应发送的，防止串数据
	 */
	public String send_str_ByDmKey_andBack_jiemi(String cmd, String data,String backType) {
		// Uses default_timeOutSec, 5 seconds unless changed.
		return send_str_ByDmKey_andBack_jiemi(cmd,data, backType,default_timeOutSec);
	}
	/**
	 * 客户端封包，发送，等待接收
	 * @param cmd
	 * @param data 发送的数据，直传明文，方法内部有封包，找dam拿道密钥
	 * @param backType 用来确定某个接收是否准确对应发送的，防止串数据
	 * @param timeOut 超时参数
	 */
	public String send_str_ByDmKey_andBack_jiemi(String cmd,String data,String backType, int timeOut) {
		// Without a backType no reply could be matched, so it returns before any packing or
		// sending.
		if(backType==null)return null;
		byte[] sendB = null;
		// Packing needs zk, the application, its damKey and the data. If any is missing, sendB
		// stays null, sendData sends nothing and only waits for a matching reply.
		if (zk != null && application != null && application.getDamKey() != null && data != null) {
			sendB = UdpServerTool.packetToSendWithSendData(zk,data.getBytes(), 
					UdpServerTool.hexStringToBytes(cmd),application.getDamKey(), false);
		}
		if (cmd != null && backType != null) {
			System.out.println(UdpServerTool.getNowStr14()+"\t发送数据 cmd="+cmd+",data="+data);
			DatagramSocket socket = SocketClient.socket;
			// The reply arrives as lowercase-style hex text from bytesToHexString. It is turned
			// back into bytes and passed to checkRelayStatus_getMingDataB with the damKey.
			String backData = sendData(socket, sendB, backType, timeOut);
			if (backData != null) {
				byte[] souDataB = UdpServerTool.hexStringToBytes(backData);
				byte[] resultB =UdpServerTool. checkRelayStatus_getMingDataB(zk,souDataB,application.getDamKey());
				if(resultB!=null) {
					// Decoded with the platform default charset, the same charset data.getBytes()
					// used when sending.
					return new String(resultB);
				}
			}
		}
		return null;
	}
	
	/**
	 * 客户端封包，发送，等待接收,返回解密后的接收 --- 默认5秒超时
	 * @param cmd
	 * @param data 发送的数据，直传16进制直播全,方法内部有封包，找dam拿道密钥
	 * @param backType 用来确定某个接收是否准确对应发送的，防止串数据
	 */
	public String send_hex_ByDmKey_andBack_jiemi(String cmd, String data,String backType) {
		return send_hex_ByDmKey_andBack_jiemi(cmd,data, backType,default_timeOutSec);
	}
	/**
	 * 客户端封包，发送，等待接收
	 * @param cmd
	 * @param data 发送的数据，直传16进制直播全,方法内部有封包，找dam拿道密钥
	 * @param backType 用来确定某个接收是否准确对应发送的，防止串数据 
	 * @param timeOut 超时参数 
	 */
	public String send_hex_ByDmKey_andBack_jiemi(String cmd,String data,String backType, int timeOut) {
		// Unlike the text variant, this one neither sends nor waits unless every input is present
		// and packing succeeds.
		if(zk!=null&&application!=null&&application.getDamKey() !=null&&cmd!=null && data !=null){
			byte[] sendB = UdpServerTool.packetToSendWithSendData(zk,UdpServerTool.hexStringToBytes(data),
					UdpServerTool.hexStringToBytes(cmd),application.getDamKey(),false);
			if (sendB != null) {
				System.out.println(UdpServerTool.getNowStr14()+"\t发送数据 cmd="+cmd+",data="+data);
				DatagramSocket socket = SocketClient.socket;
				String backData= sendData(socket, sendB, backType, timeOut);
				if(backData!=null) {
					byte[] souDataB = UdpServerTool.hexStringToBytes(backData);
					byte[] resultB =UdpServerTool. checkRelayStatus_getMingDataB(zk,souDataB,application.getDamKey());
					if(resultB!=null) {
						// The unpacked payload is returned as hex text, mirroring the hex input.
						return UdpServerTool.bytesToHexString(resultB);
					}
				}
					
			}
		}
		return null;
	}
	
	
	/**
	 * 根据情况找到 发送的数据，并等待返回
	 * @param socket
	 * @param sendS 发送的数据 
	 * @param backType 接收数据的验证指令
	 * @return
	 */
	public String sendData(DatagramSocket socket, String sendS,  String backType){
		// The String and byte[] overloads default checkIndex to -1 (match at the standard
		// position) and the timeout to default_timeOutSec.
		return sendData(socket, sendS, -1, backType);
	}
	/**
	 * 根据情况找到 发送的数据，并等待返回
	 * @param socket
	 * @param sendS 发送的数据 
	 * @param checkIndex 接收数据中开始匹配验证指令的位置，-1表示按默认位置匹配
	 * @param backType 接收数据的验证指令
	 * @return
	 */
	public String sendData(DatagramSocket socket, String sendS, int checkIndex, String backType){
		return sendData(socket, sendS, checkIndex, backType,default_timeOutSec);
	}
	/**
	 * 根据情况找到 发送的数据，并等待返回
	 * @param socket
	 * @param sendS 发送的数据
	 * @param backType 接收数据的验证指令
	 * @param timeOutSec 超时时间，秒
	 * @return
	 */
	public String sendData(DatagramSocket socket, String sendS, String backType, int timeOutSec){
		return sendData(socket, sendS, -1, backType,timeOutSec);
	}
	/**
	 * 根据情况找到 发送的数据，并等待返回
	 * @param socket
	 * @param sendS 发送的数据
	 * @param checkIndex 接收数据中开始匹配验证指令的位置，-1表示按默认位置匹配
	 * @param backType 接收数据的验证指令
	 * @param timeOutSec 超时时间，秒
	 * @return
	 */
	public String sendData(DatagramSocket socket, String sendS, int checkIndex, String backType, int timeOutSec){
		// A null hex string becomes a null byte array, which makes sendData skip sending and only
		// wait for a reply.
		if(sendS!=null){
			byte[] sendB = UdpServerTool.hexStringToBytes(sendS);
			return sendData(socket, sendB, checkIndex, backType, timeOutSec);
		}else{
			byte[] sendB = null;
			return sendData(socket, sendB, checkIndex, backType, timeOutSec);
		}
	}
	public String sendData(DatagramSocket socket, byte[] sendB,  String backType) {
		return sendData(socket, sendB, -1,   backType);
	}
	public String sendData(DatagramSocket socket, byte[] sendB, int checkIndex, String backType) {
		return sendData(socket, sendB, checkIndex, backType, default_timeOutSec);
	}
	public String sendData(DatagramSocket socket, byte[] sendB, String backType, int timeOutSec) {
		return sendData(socket, sendB, -1, backType, timeOutSec);
	}
	/**
	 * Exchange flow: pause the keep-alive, get a bound socket, send sendB if present, then read
	 * until a packet matches backType. Finally, close any socket created here and restart the
	 * keep-alive. A Throwable from that flow is rethrown unchecked through Lombok.sneakyThrow.
	 */
	public String sendData( DatagramSocket socket, byte[] sendB, int checkIndex, String backType,  int timeOutSec) {
		try {
		
		// Paused for the whole exchange; the finally block restarts it on every path.
		if(ControlService.instance!=null) {
			ControlService.instance.keepAliveSocket_close();
		}
		boolean isBack = false;
		String receiveS = null;
		// Local port used when a new socket has to be bound.
		int udp_port=application.hostport;
		DatagramSocket createdSocket = null;
		try {
			// A missing or closed socket is replaced by one bound to hostport with address reuse.
			// Only this replacement is closed afterwards, and a caller's open socket is left open.
			if (socket == null || socket.isClosed()) {
				socket = new DatagramSocket(null);// 创建新的socket
				createdSocket = socket;
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(udp_port));// 设置UDP Server端口
				System.out.println("socket"+udp_port+"重启");
			}
			// A backType of "****" means send only: no timeout is set and the receive step is
			// skipped, so the result is null.
			if (!"****".equals(backType)) {
				// Seconds to milliseconds, for example 5 becomes 5000. The timeout applies to each
				// receive call, and a timeout exception ends the loop with a null result.
				socket.setSoTimeout(timeOutSec * 1000);//毫秒
			}
			if (sendB != null) {
				int target_port;
				String target_ip;
				// 4098：外网连接
				if(Constants.getInstance().connectType == 4098){
					// Remote host and port come from netHost/netRemoteport, or from
					// host/remoteport otherwise.
					target_ip = application.netHost;
					target_port = application.netRemoteport;
				}else{
					target_ip = application.host;
					target_port = application.remoteport;
				}
				System.out.println("检查udp服务"+target_ip);
				// Name resolution here can block on a DNS lookup.
				InetAddress address = InetAddress.getByName(target_ip);
				DatagramPacket packet = new DatagramPacket(sendB, sendB.length,	address, target_port);
				socket.send(packet);
				System.out.println("发送数据：" +UdpServerTool.bytesToHexString(sendB));
			}

			if (!"****".equals(backType)) {
				
				// Datagrams longer than 2000 bytes are cut to the buffer size.
				byte[] receiveTemp = new byte[2000];
				DatagramPacket dp_receive = new DatagramPacket(receiveTemp, 0, receiveTemp.length);
				byte[] receiveTemp_true;
				try {
					// Packets that do not match are dropped and reading continues; only a match, a
					// closed socket or an exception ends the loop.
					while (true) {
						if (socket == null || socket.isClosed()) {
							System.out.println("socket已关闭");
							break;
						}
						socket.receive(dp_receive);// 阻塞
						// The shared buffer is trimmed to this packet's real length before hex
						// conversion.
						receiveTemp_true = UdpServerTool.subdataWithRange(dp_receive.getData(), 0, dp_receive.getLength());
						receiveS = UdpServerTool.bytesToHexString(receiveTemp_true);
						System.out.println("收到数据："  + receiveS);
						// Only packets whose hex starts with "fefefefe89" and has at least 44 hex
						// characters (22 bytes) are checked against backType.
						if (receiveS != null && receiveS.startsWith("fefefefe89") && receiveS.length()>=44&& checkIndex<=receiveS.length()) {
							String packetTrue;
							if (checkIndex > -1) {//按指定位置匹配
								// Compares backType.length() hex characters starting at
								// checkIndex. Example: checkIndex 20 and backType "0102" compare
								// characters 20 to 23.
								packetTrue = receiveS.substring(checkIndex, backType.length() + checkIndex);
								if (packetTrue.equals(backType)) {
									isBack = true;
								}
							} else {
								if (backType.startsWith("**")) {//代表通配接收指令
									// A "**xx" pattern checks only hex characters 12 and 13 (the
									// seventh byte). Example: backType "**05" matches when those
									// characters are "05".
									packetTrue = receiveS.substring(12, 14);
									if (backType.endsWith(packetTrue)) {
										isBack = true;
									}
								} else if (backType.endsWith("**")) {
									// An "xx**" pattern checks only hex characters 10 and 11 (the
									// sixth byte) against its first two characters.
									packetTrue = receiveS.substring(10, 12);
									if (backType.startsWith(packetTrue)) {
										isBack = true;
									}
								} else {//没有通配符的情况
									// Without a wildcard, the whole backType must appear starting
									// at hex character 10. Example: "0a05" must equal characters
									// 10 to 13.
									packetTrue = receiveS.substring(10,backType.length() + 10);
									if (backType.equals(packetTrue)) {
										isBack = true;
									}
								}
							}
							if (isBack) {
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Only a socket opened by this call is closed here.
			if (createdSocket != null) {
				createdSocket.close();
			}
			if(ControlService.instance!=null) {
				//启动保活线程
				ControlService.instance.keepAliveSocket_run();
				Logg.e("SocketClient", "keepAliveSocket_run");
			}
		}
		
		// A packet that was received but never matched still yields null.
		if (!isBack) {
			receiveS = null;
		}
		return receiveS;
	
	} catch (Throwable t) {
		throw Lombok.sneakyThrow(t);
	}
	}
	
	
	/**
	 * Every message first closes pdDialog. What 0 also closes myPdDialog: with arg2 16 it shows
	 * errorMsg in a green popup, and otherwise an errorMsg containing "Poll" broadcasts
	 * TO_CONNECT. DISMISS_POP closes the popup that showRightPopToast opened.
	 */
	public class CommonHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			switch (msg.what) {
			case 0:

				closeMyProgressDialog();
				try {
					Bundle result = msg.getData();
					if (16 == msg.arg2) {
						// String concatenation turns a missing errorMsg into the text "null"
						// instead of failing.
						showRightPopToast(topLayout,""+result.getString("errorMsg"), Color.GREEN);
					} else {
						if (null != result) {
							String errorMsg = result.getString("errorMsg");
							if(!TextUtils.isEmpty(errorMsg)) {
								if (errorMsg.contains("Poll")) {
									sendBroadcast(new Intent("com.elneria.tfzniot.TO_CONNECT"));
								}
							}
						}
					}
				} catch (Exception e) {
				}
				break;
			case DISMISS_POP:
				if(mPopup!=null){
					mPopup.dismiss();
				}
				break;
			}
		}
	}

}
