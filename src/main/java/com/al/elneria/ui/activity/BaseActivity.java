/*
 * Base for the app's screens. onCreate fixes the window style, adds the activity to a shared list
 * in Constants, calls the subclass's initView and then initData, and registers a receiver for
 * three connection broadcasts that repaint connectBtn and reset application state. The
 * progress-dialog helpers work with a handler supplied by the subclass, which gets what = -1 on
 * cancel and CommonHandler's codes for closing dialogs and the popup. Navigation either starts
 * activities normally or swaps pages embedded in HomeActivity while keeping Constants' name list
 * ordered. After learning, studyFinish updates the device record and stores commands built from
 * packed channel bit pairs.
 */
package com.al.elneria.ui.activity;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.al.elneria.BoniApplication;
import com.al.elneria.R;
import com.al.elneria.models.DevInfo;
import com.al.elneria.models.FuncInfo;
import com.al.elneria.net.PortalHttpClient;
import com.al.elneria.service.asynctask.AsyncImageLoaderManager;
import com.al.elneria.ui.activitymanage.ActivityTaskManager;
import com.al.elneria.ui.widget.BonyConnBtn;
import com.al.elneria.utils.CommonUtil;
import com.al.elneria.utils.Constants;
import com.al.elneria.utils.DensityUtil;
import com.al.elneria.utils.Logg;
import com.al.elneria.utils.SystemPreference;
import com.al.elneria.utils.ZK;
import com.al.elneria.utils.db.DBManager;
import com.githang.statusbar.StatusBarCompat;

import java.net.DatagramSocket;

/**
 *  应用基础Activity类
 *
 */
public abstract class BaseActivity extends FragmentActivity{
    public final static String TAG = "BaseActivity";
    
    /**
     * Message code that CommonHandler answers by dismissing mPopup; showRightPopToast posts it
     * with a one-second delay.
     */
    public final static int DISMISS_POP = 0x10000;
    public final static int HAS_OPERATIONS_REQUEST_TYPE = 10;
	public final static int IS_SERIAL_OK = 11 ;
	public final static int LOGIN_OUT_TYPE = 999;
	/**
	 * Broadcast actions matched by DisconnectReceiver; onCreate registers the receiver for all
	 * three.
	 */
	public final static String DISCONNECT = "com.al.elneria.disconnect";
	public final static String SECURITY = "com.al.elneria.security";
	public final static String CLOSE_SECURITY = "com.al.elneria.closesecurity";
    
    //进度条，连接状中显示
    public ProgressDialog pdDialog = null;
    public TextView msgText = null;
    
    //我的进度条，专门对左报连接状态
    public ProgressDialog myPdDialog = null;

    //弹出框
    public Dialog dialog = null;
    
    //addChild框
    public Dialog subDialog = null;
    
    /**
     * Application context set in onCreate; initPopWindow inflates the popup with it and
     * showRightPopToast reads preferences through it.
     */
    public Context ctx;
    public ZK zk;
    /**
     * Nothing in this class assigns handler, so a subclass must. The cancel listeners check it for
     * null, but studyFinish and showRightPopToast post to it directly. DISMISS_POP only takes
     * effect if the handler is a CommonHandler or handles that code.
     */
    public Handler handler;
    
    /**
     * Time of the last "press again" toast in confirmExit; starting at 0 makes the first press
     * show the toast.
     */
    private long exitTime = 0;
    
    /**
     * Optional; DisconnectReceiver skips the button update when a subclass has not set it.
     */
    protected BonyConnBtn connectBtn;
    /**
     * backPage reads this from the previous page and passes it on as the back-page title.
     */
    protected String currentPageTitle;
    protected String fromPageTitle;
    public RelativeLayout topLayout;
    public DatagramSocket socket;
    public DatagramSocket aliveSocket;
    public String recstr;
    public String aliveRecstr;
    
    public BoniApplication application;

    /** 弹框窗 */
    protected PopupWindow mPopup;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, once each per instance.
     */
    DisconnectReceiver disconnectReceiver;
    
    public String address;
    public String deviceId;
    public String position;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so it comes before
        // initView, where subclasses can build their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ctx = this.getApplicationContext();
        application = (BoniApplication)getApplication();
        zk = application.zk;
        // The shared list lets confirmExit finish every open screen; onDestroy removes this entry
        // again.
        Constants.getInstance().activityList.add(this);
		initView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white),false);
			CommonUtil.statusBarLightMode(BaseActivity.this);
		}
		// initData runs after initView and the status-bar setup, so it can fill views that already
		// exist.
		initData();
        
        IntentFilter intentFilter = new IntentFilter();
        //断开连接
        intentFilter.addAction(DISCONNECT);
        //安防模式
        intentFilter.addAction(SECURITY);
        //关闭安防模式
        intentFilter.addAction(CLOSE_SECURITY);
        disconnectReceiver = new DisconnectReceiver();
        // The overload taking an export flag exists from API 33; RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering these actions to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(disconnectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(disconnectReceiver, intentFilter);
        }
    }

    @Override
    public void onBackPressed() {
        Logg.i(getClass().getName() + " onBackPressed()");
        finish();
    }
    /**
     * 初始化页面
     */
    public abstract void initView();
    
    /**
     * 初始化数据
     */
    public abstract void initData();
	
    /**
     * Any previous instance is dismissed first, so pdDialog refers to a single dialog. The dialog
     * is indeterminate and can be cancelled with back but not by touching outside. Cancelling
     * shuts down the shared PortalHttpClient and sends what = -1 to handler so the subclass can
     * drop the pending request.
     */
    public void showProgressDialog(String msg){
        //提示用户，正在加载
        if (pdDialog != null) {
        	pdDialog.dismiss();
        	pdDialog = null;
        }
        pdDialog = ProgressDialog.show(this, "", msg, true, true);
        pdDialog.setCanceledOnTouchOutside(false);
        pdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
     * Same behaviour as showProgressDialog, but held in myPdDialog so it is shown and closed
     * independently; jumpToPage and CommonHandler's case 0 close it.
     */
    public void showMyProgressDialog(String msg){
       
        if (myPdDialog!=null) {
        	myPdDialog.dismiss();
        	myPdDialog = null;
		}
        
    	myPdDialog = ProgressDialog.show(this, "", msg, true, true);
        myPdDialog.setCanceledOnTouchOutside(false);
        myPdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
     * Does nothing when myPdDialog is null.
     */
    public void setMyProgressMsg(String msg){
       if (myPdDialog != null) {
    	   myPdDialog.setMessage(msg);
       }
    }
    
    /**
     * The dialog only exists once ProgressDialog.show returns, so its content is replaced with the
     * given view after showing it with empty text.
     */
    public void showMyProgressDialog(View view){
       
        if (myPdDialog!=null) {
        	myPdDialog.dismiss();
        	myPdDialog = null;
		}
        
    	myPdDialog = ProgressDialog.show(this, "", "", true, true);
        myPdDialog.setCanceledOnTouchOutside(false);
        myPdDialog.setContentView(view);
        myPdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
    
    public void showMessageTipDialog(String msg){
        
    }
    
    public void showCommErrorDialog(String msg){
        
    }
    
    /**
     * Each close method dismisses and clears its own field, so repeated calls, or calls with
     * nothing shown, do nothing.
     */
    public void closeProgressDialog() {
        if (pdDialog != null) {
        	pdDialog.dismiss();
        	pdDialog = null;
        }
    }
    public void closeMyProgressDialog() {
        if (myPdDialog != null) {
        	myPdDialog.dismiss();
        	myPdDialog = null;
        }
    }

    public void closeDialog() {
        if (dialog != null) {
        	dialog.dismiss();
        	dialog = null;
        }
    }

    public void closeSubDialog() {
    	if (subDialog != null) {
        	subDialog.dismiss();
        	subDialog = null;
        }
    }
    
    /**
	 * 确认退出提示
	 */
	public void confirmExit(){
		// Two presses within 2000 ms exit. Example: a press at t = 10000 shows the toast and
		// stores 10000. A press at 11500 (gap 1500) exits, while one at 12500 (gap 2500) shows the
		// toast again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000){
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			//此处执行实际的退出应用操作
			AsyncImageLoaderManager.getInstance().release();
			// finish only schedules destruction, so onDestroy's removal from activityList does not
			// run inside this loop.
			for (Activity act : Constants.getInstance().activityList) {
				act.finish();
			}
			Constants.getInstance().activityNameList.clear();
			ActivityTaskManager.getInstance().closeAllActivity();
		}
	}
	
	/**
	 * 跳转页面
	 * @param cls 目标页面activity
	 * @param bundle	传递数据
	 * @param isFinish	是否关闭当前页面
	 */
	public void jumpToPage(Class<?> cls, Bundle bundle, boolean isReturn, int requestCode, boolean isFinish) {
		// A null class does nothing, not even finishing. With isReturn the result comes back
		// through onActivityResult under requestCode; otherwise requestCode is ignored. myPdDialog
		// is closed after the start and before the optional finish.
		if (cls != null) {
			Intent intent=new Intent();
    		intent.setClass(this, cls);
    		if (bundle != null) {
    			intent.putExtras(bundle);
    		}
            if (isReturn) {
                startActivityForResult(intent, requestCode);    
            } else {
                startActivity(intent);  
            }
			closeMyProgressDialog();
			if (isFinish) {
				finish();
			}
		}
	}
	
    public void jumpToPage(Class<?> cls, Bundle bundle, boolean isFinish) {
        jumpToPage(cls, bundle, false, 0, isFinish);
    }
    
	public void jumpToPage(Class<?> cls) {
        jumpToPage(cls, null, false, 0, false);
    }
	
	/**
	 * 切换页面
	 * @param toCls		目标页面activity
	 * @param bundle	传递数据
	 */
    public void switchPage(Class<?> toCls, boolean isQuickEnter, Bundle bundle) {
        // With isQuickEnter true, the embedded instance of toCls is kept and its name is moved to
        // the end of activityNameList. With false, that instance is destroyed so that a new one is
        // started.
        switchPage(toCls, bundle, false, false, null, isQuickEnter);
    }
    
    public void switchPage(Class<?> toCls, boolean isQuickEnter) {
        switchPage(toCls, null, false, false, null, isQuickEnter);
    }
	
	public void switchPage(Class<?> toCls) {
        switchPage(toCls, null, false);
    }
	
	public void switchPage(Class<?> toCls, Bundle bundle, boolean isFinish) {
		switchPage(toCls, bundle, isFinish, false, null, false);
	}
	
	/**
	 * 回退上一个页面
	 */
	protected void backPage() {
		// activityNameList is read as a stack of embedded page names with the current page last.
		// With fewer than two entries there is nothing to go back to, so the exit prompt runs
		// instead. Example: [A, B, C] has size 3, so index 1 picks B.
		if (Constants.getInstance().activityNameList.size() < 2) {
			confirmExit();
		} else {
			// The previous page must still be registered in ActivityTaskManager under that name
			// and be a BaseActivity, since its class and title are taken from the instance.
			BaseActivity backAct = (BaseActivity)ActivityTaskManager.getInstance().getActivity(Constants.getInstance().activityNameList.get(Constants.getInstance().activityNameList.size() - 2));
			Class<?> toCls = backAct.getClass();
			// isBack true leaves the name list untouched for the previous page, and isFinish true
			// removes and destroys the current page once the previous one is shown.
			switchPage(toCls, null, true, true, backAct.currentPageTitle, false);
		}
	}
	
	/**
	 * 切换页面
	 * @param toCls		目标页面activity
	 * @param bundle	传递数据
	 * @param isFinish	是否关闭当前页面
	 * @param isBack	是否回退上一个页面
	 * @param backPageTitle 上一个页面标题名
	 */
	private void switchPage(Class<?> toCls, Bundle bundle, boolean isFinish, boolean isBack, String backPageTitle, boolean isQuickEnter) {
		// Only pages hosted inside HomeActivity switch; under any other parent, or with a null
		// class, the call does nothing.
		if (getParent() instanceof HomeActivity) {
			HomeActivity activity = (HomeActivity)getParent();
			if (toCls != null) {
			    // The container holds one page view, so the old one is removed before the new
			    // decor view is added.
			    activity.pageContainer.removeAllViews();
    			Intent intent=new Intent(this, toCls);
    			if (bundle != null) {
    				intent.putExtras(bundle);
    			}
    			if (!isBack) {
    			    if (!isQuickEnter) {
    			        // Removing the name and destroying the embedded instance makes the
    			        // following startActivity create a fresh activity instead of reusing a
    			        // live one under the same id.
    			        Constants.getInstance().activityNameList.remove(toCls.getName());
    			        ActivityTaskManager.getInstance().removeActivityNotFinish(toCls.getName());
                        activity.destroy(toCls.getName(), activity.getLocalActivityManager());                  
    			    } else {
    			        // Removing and then adding moves the name to the end without a duplicate;
    			        // for example, [A, B, C] with toCls B becomes [A, C, B].
    			        Constants.getInstance().activityNameList.remove(toCls.getName());
                        Constants.getInstance().activityNameList.add(toCls.getName());
    			    }
    			}
    		
                // The class name serves as the LocalActivityManager id, so each class has one
                // embedded instance per id.
                Window mWindow = activity.getLocalActivityManager().startActivity(toCls.getName(), intent);
                activity.pageContainer.addView(mWindow.getDecorView(),LayoutParams.FILL_PARENT ,LayoutParams.FILL_PARENT);
                
                // Runs after the new page has been added, so the current page leaves the name list
                // and is destroyed only once its replacement is in the container.
                if (isFinish) {
                    Constants.getInstance().activityNameList.remove(getClass().getName());
                    ActivityTaskManager.getInstance().removeActivityNotFinish(getClass().getName());
                    activity.destroy(getClass().getName(), activity.getLocalActivityManager());
                }
			}

		}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    private void releaseData() {

    }
    
    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so tapping empty space
     * hides the soft keyboard of the focused view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
     
         /**获取InputMethodManager,隐藏软键盘*/
        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 
        if (event.getAction() == MotionEvent.ACTION_DOWN)
         {  
             // With no focused view, or a view not yet attached, there is no token, and
             // hideSoftInputFromWindow needs one.
             if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) 
            {
                  // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
                  manager.hideSoftInputFromWindow(
                           getCurrentFocus().getWindowToken(),
                              InputMethodManager.HIDE_NOT_ALWAYS);
             }
         }   
         return super.onTouchEvent(event);
     }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    public class CommonHandler extends Handler{
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Every message closes pdDialog first, whatever its code; codes other than the two
            // below end here.
            closeProgressDialog();
            switch(msg.what){
			// Code 0 also closes myPdDialog. Only when arg2 is 16 does it show the data bundle's
			// errorMsg in a green popup under topLayout. studyFinish's rejection path sends 0 with
			// arg2 0, so it only closes dialogs. Any exception here is swallowed.
			case 0:
				closeMyProgressDialog();
				try {
					if (16 == msg.arg2) {
						Bundle result = msg.getData();
						// Concatenating with "" turns a missing errorMsg into the text "null".
						showRightPopToast(topLayout,""+result.getString("errorMsg"),Color.GREEN);
					}
				} catch (Exception e) {
				}
				break;
			case BaseActivity.DISMISS_POP:
                if(mPopup!=null){
                    mPopup.dismiss();
                }
                break;
            }
        }
    }
    
    /** 展示弹框窗 */
    public void showRightPopToast(View topLayout,String msg,int color){
        // Nothing happens while the activity is finishing. If the popup is already showing, this
        // call only dismisses it and the new message is not shown. Otherwise the popup is prepared
        // and, when an anchor is given, shown below it. It is shifted right by the "screenWidth"
        // preference and down by 60 dp. Either way, DISMISS_POP follows one second later.
        // Exceptions, including one from a null handler, are swallowed.
        try {
            if(!BaseActivity.this.isFinishing()){
                if(mPopup!=null&&mPopup.isShowing()){
                    mPopup.dismiss();
                }else{
                    initPopWindow(msg,color);
                    
                    if(topLayout!=null){
                      mPopup.showAsDropDown(topLayout,SystemPreference.getInt(ctx, "screenWidth"),DensityUtil.dip2px(ctx, 60));
                    }
                    android.os.Message message = android.os.Message.obtain();
                    message.what = BaseActivity.DISMISS_POP;
                    handler.sendMessageDelayed(message,1000);
                }
            }
        } catch (Exception e) {
        }
    }
    
    private void initPopWindow(String msg,int color) {
        // The popup is built once and reused; later calls only change the message text and colour.
        if(mPopup==null){
            View popView = LayoutInflater.from(ctx).inflate(R.layout.toast_layout, null);
            mPopup = new PopupWindow(popView , LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            // An empty background is set because older PopupWindow versions only dismiss on an
            // outside touch or back when a background is present.
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.setFocusable(true);
            mPopup.setTouchable(true);
            mPopup.setAnimationStyle(R.style.popwin_anim_style);
            TextView textView = (TextView) popView.findViewById(R.id.msg);
            textView.setText(msg);
            textView.setTextColor(color);
        }else{
            TextView textView = (TextView) mPopup.getContentView().findViewById(R.id.msg);
            textView.setText(msg);
            textView.setTextColor(color);
        }
    }
    
    /**
     * An inner class, so it reaches connectBtn and application of the activity that registered it.
     */
    protected class DisconnectReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A disconnect resets connectType to 0 and drops the cached key and its flag even when
            // connectBtn is null; only the button update is guarded.
            if (DISCONNECT.equals(action)) {
                if (connectBtn != null) {
                    connectBtn.setIcon(R.drawable.connect_failed);
                    connectBtn.setStatus("", Color.RED);
                }
                Constants.getInstance().connectType = 0;
                application.isGettedDamKey = false;
                application.setDamKey(null);
            } else if (SECURITY.equals(action)) {
                if (connectBtn != null) {
                    // A connectType of 4098 selects connect_sucess and any other value
                    // inner_connect_sucess; closing security mode makes the same choice.
                    if (Constants.getInstance().connectType == 4098) {
                        connectBtn.setIcon(R.drawable.connect_sucess);
                    } else {
                        connectBtn.setIcon(R.drawable.inner_connect_sucess);
                    }
                    connectBtn.setStatus("安防模式", Color.parseColor("#666666") );
                    // isSecur is set here only when this activity has a connectBtn; the same holds
                    // for clearing it below.
                    application.isSecur = true;
                }
            } else if (CLOSE_SECURITY.equals(action)) {
                if (connectBtn != null) {
                    if (Constants.getInstance().connectType == 4098) {
                        connectBtn.setIcon(R.drawable.connect_sucess);
                    } else {
                        connectBtn.setIcon(R.drawable.inner_connect_sucess);
                    }
                    connectBtn.setStatus("", Color.parseColor("#666666"));
                    application.isSecur = false;
                }
            }
        }
        
    }
    
    /**
     * 功能描述:生成命令下标
     */
    private String generateOrderIndex(DevInfo studyDev, String powerStatus) {
    	// Result = decimal storage index × 16 + route × 2 + 512 + status, where route and status
    	// depend on type and command. Example: a light with storage "3", route "2" and light_off
    	// gives 3×16 + (2−1)×2 + 512 + 1 = 563.
    	final int offSetIndex = 512;
    	int routeIndex = 0;
    	int orderIndex = 0;
    	int statusInt = 0;
    	
    	if ("dev_Light".equals(studyDev.deviceType)) {
    		// Route indexes are parsed as hex; lights use a zero-based route, while valves and
    		// curtains use the raw one.
    		routeIndex = Integer.parseInt(studyDev.deviceRouteIndex, 16) - 1;
    		
    		if ("light_on".equals(powerStatus)) {
				statusInt = 0;
			} else if ("light_off".equals(powerStatus)) {
				statusInt = 1;
			}
    	} else if ("dev_Curtain".equals(studyDev.deviceType)) {
    		if ("curtain_on".equals(powerStatus)) {
				statusInt = 1;
				routeIndex = Integer.parseInt(studyDev.deviceRouteIndex, 16);
			} else if ("curtain_stop".equals(powerStatus)) {
				statusInt = 1;
				routeIndex = Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1;
			} else if ("curtain_off".equals(powerStatus)) {
				statusInt = 0;
				routeIndex = Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1;
			}
    	} else if ("dev_WateringValve".equals(studyDev.deviceType)) {
    		
    		routeIndex = Integer.parseInt(studyDev.deviceRouteIndex, 16);
    		
    		if ("light_on".equals(powerStatus)) {
				statusInt = 0;
			} else if ("light_off".equals(powerStatus)) {
				statusInt = 1;
			}
    	}
    	
    	// Other device types and unknown commands keep route and status at 0; a non-numeric
    	// storage or route string throws NumberFormatException.
    	orderIndex = Integer.parseInt(studyDev.deviceStorageIndex) * 16 + routeIndex * 2 + offSetIndex + statusInt;
    	Logg.d("WOWO", "orderIndex = " + orderIndex);
    	
        return String.valueOf(orderIndex);
    }
    
    /**
     * 功能描述:学习成功后DB数据处理
     *
     */
    public void studyFinish(DevInfo studyDev, String deviceId, String position, String address, StringBuffer ip, int type) {
    	
    	// The record is marked learned first. address is hex and is stored as decimal, so "1A"
    	// becomes "26", while an unparsable address leaves the old storage index. A null or empty
    	// ip keeps the previous IP.
    	studyDev.deviceCode = deviceId;
    	studyDev.deviceStudyStatus = "Y";
		studyDev.deviceRouteIndex = position;
		try {
			studyDev.deviceStorageIndex = String.valueOf(Integer.parseInt(address,16));
		} catch (Exception e) {
		}
		if(ip!=null && ip.length()>0){
		   studyDev.deviceIp = ip.toString();
		}
		
		// Fresh-air units use slots route−1 to route+2 of an eight-slot array, so positions above
		// 5 cannot be encoded. The learned fields are then cleared to null and "N", message 0
		// closes the dialogs through CommonHandler, and nothing is written to the database.
		if ("dev_newwind".equals(studyDev.deviceType) && Integer.parseInt(position)>5) {
			studyDev.deviceCode = null;
			studyDev.deviceStudyStatus = "N";
			studyDev.deviceRouteIndex = null;
			studyDev.deviceStorageIndex = null;
			studyDev.deviceIp = null;
			handler.sendEmptyMessage(0);
			return;
		}
    	
    	// The device row is updated before any of its function rows are added.
    	DBManager.getInstance().updateDevConfig(studyDev);
			
    		if ("dev_Light".equals(studyDev.deviceType)) {
    		    
    			// Command strings share the form SPTP-1234-<deviceId>-1234-<hex>; for a light,
    			// formatCmd's first entry is the on command and its second the off command.
    			FuncInfo funcInfo = new FuncInfo(0, 0, "开", "light_on", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatCmd(Integer.parseInt(position))[0], studyDev.deviceId, 0, application.dev_key, 0);
    			funcInfo.orderIndex = generateOrderIndex(studyDev, "light_on");
    			DBManager.getInstance().addDevFunc(funcInfo);
                
    			funcInfo = new FuncInfo(0, 0, "关", "light_off", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatCmd(Integer.parseInt(position))[1], studyDev.deviceId, 0, application.dev_key, 0);
    			funcInfo.orderIndex = generateOrderIndex(studyDev, "light_off");
    			DBManager.getInstance().addDevFunc(funcInfo);
            
    		}else if("dev_Curtain".equals(studyDev.deviceType)){
    		    
    			// Eight channel slots start at "2", which formatAllCmd leaves untouched, and a
    			// curtain on route r drives slots r−1 and r. On sets them to 0,1, stop to 0,0 and
    			// off to 1,0. Both slots are rewritten before each reuse of the array, and route
    			// must be between 1 and 7.
    			String []value ={"2","2","2","2","2","2","2","2"};
    			value[Integer.parseInt(studyDev.deviceRouteIndex)-1] = String.valueOf(0);
    			value[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(1);
    			FuncInfo funcInfo = new FuncInfo(1, 0, "开", "curtain_on", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value), studyDev.deviceId, 0, application.dev_key, 0);
    			funcInfo.orderIndex = generateOrderIndex(studyDev, "curtain_on");
    			DBManager.getInstance().addDevFunc(funcInfo);
    			
    			value[Integer.parseInt(studyDev.deviceRouteIndex)-1] = String.valueOf(0);
    			value[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(0);
    			funcInfo = new FuncInfo(2, 0, "停", "curtain_stop", "", 0,"SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value) , studyDev.deviceId, 0, application.dev_key, 0);
    			funcInfo.orderIndex = generateOrderIndex(studyDev, "curtain_stop");
    			DBManager.getInstance().addDevFunc(funcInfo);
    			
    			value[Integer.parseInt(studyDev.deviceRouteIndex)-1] = String.valueOf(1);
    			value[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(0);
    			funcInfo = new FuncInfo(3, 0, "关", "curtain_off", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value), studyDev.deviceId, 0, application.dev_key, 0);
    			funcInfo.orderIndex = generateOrderIndex(studyDev, "curtain_off");
                DBManager.getInstance().addDevFunc(funcInfo);
                
            }else if("dev_WateringValve".equals(studyDev.deviceType)){
                
            	// A valve drives the same two slots together: 0,0 for off and 1,1 for on.
            	String []value ={"2","2","2","2","2","2","2","2"};
            	value[Integer.parseInt(studyDev.deviceRouteIndex)-1] = String.valueOf(0);
    			value[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(0);
            	FuncInfo funcInfo = new FuncInfo(0, 0, "关", "light_off", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value), studyDev.deviceId, 0, application.dev_key, 0);
            	funcInfo.orderIndex = generateOrderIndex(studyDev, "light_off");
            	DBManager.getInstance().addDevFunc(funcInfo);
            	
            	value[Integer.parseInt(studyDev.deviceRouteIndex)-1] = String.valueOf(1);
    			value[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(1);
    			funcInfo = new FuncInfo(0, 0, "开", "light_on", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value), studyDev.deviceId, 0, application.dev_key, 0);
    			funcInfo.orderIndex = generateOrderIndex(studyDev, "light_on");
                DBManager.getInstance().addDevFunc(funcInfo);
                
            }else if("dev_GasSensor".equals(studyDev.deviceType)){
                
               // The gas sensor gets a single fixed IRCC command and no orderIndex.
               FuncInfo funcInfo = new FuncInfo(0, 0, "关", "light_off", "", 0, "IRCC-1234-"+deviceId+"-1234-1200", studyDev.deviceId, 0, application.dev_key, 0);
               DBManager.getInstance().addDevFunc(funcInfo);
                
            }else if("dev_newwind".equals(studyDev.deviceType)){
                
            	// Slots r−1, r and r+1 select low, middle and high speed, with exactly one of them
            	// set to 1. Slot r+2 is 0 for manual and 1 for auto, and off sets all three speed
            	// slots to 0. Each command uses a fresh array, and none of these rows gets an
            	// orderIndex.
            	String []value ={"2","2","2","2","2","2","2","2"};
            	value[Integer.parseInt(studyDev.deviceRouteIndex,16)-1] = String.valueOf(1);
    			value[Integer.parseInt(studyDev.deviceRouteIndex,16)] = String.valueOf(0);
    			value[Integer.parseInt(studyDev.deviceRouteIndex,16)+1] = String.valueOf(0);
            	FuncInfo funcInfo = new FuncInfo(0, 0, "低", "newwind_low", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value), studyDev.deviceId, 0, application.dev_key, 0);
            	DBManager.getInstance().addDevFunc(funcInfo);
            	
            	String []value2 ={"2","2","2","2","2","2","2","2"};
            	value2[Integer.parseInt(studyDev.deviceRouteIndex,16)] = String.valueOf(1);
    			value2[Integer.parseInt(studyDev.deviceRouteIndex,16)-1] = String.valueOf(0);
    			value2[Integer.parseInt(studyDev.deviceRouteIndex,16)+1] = String.valueOf(0);
    			funcInfo = new FuncInfo(0, 0, "中", "newwind_middle", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value2), studyDev.deviceId, 0, application.dev_key, 0);
    			DBManager.getInstance().addDevFunc(funcInfo);
    			
    			String []value3 ={"2","2","2","2","2","2","2","2"};
    			value3[Integer.parseInt(studyDev.deviceRouteIndex,16)+1] = String.valueOf(1);
    			value3[Integer.parseInt(studyDev.deviceRouteIndex,16)-1] = String.valueOf(0);
    			value3[Integer.parseInt(studyDev.deviceRouteIndex,16)] = String.valueOf(0);
            	funcInfo = new FuncInfo(0, 0, "高", "newwind_high", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value3), studyDev.deviceId, 0, application.dev_key, 0);
            	DBManager.getInstance().addDevFunc(funcInfo);
            	
            	String []value4 ={"2","2","2","2","2","2","2","2"};
            	value4[Integer.parseInt(studyDev.deviceRouteIndex,16)+2] = String.valueOf(0);
    			funcInfo = new FuncInfo(0, 0, "手动", "newwind_manually", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value4), studyDev.deviceId, 0, application.dev_key, 0);
    			DBManager.getInstance().addDevFunc(funcInfo);
    			
    			String []value5 ={"2","2","2","2","2","2","2","2"};
            	value5[Integer.parseInt(studyDev.deviceRouteIndex,16)+2] = String.valueOf(1);
    			funcInfo = new FuncInfo(0, 0, "自动", "newwind_auto", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value5), studyDev.deviceId, 0, application.dev_key, 0);
    			DBManager.getInstance().addDevFunc(funcInfo);
    			
    			String []value6 ={"2","2","2","2","2","2","2","2"};
    			value6[Integer.parseInt(studyDev.deviceRouteIndex,16)-1] = String.valueOf(0);
    			value6[Integer.parseInt(studyDev.deviceRouteIndex,16)] = String.valueOf(0);
    			value6[Integer.parseInt(studyDev.deviceRouteIndex,16)+1] = String.valueOf(0);
            	funcInfo = new FuncInfo(0, 0, "关", "newwind_off", "", 0, "SPTP-1234-"+deviceId+"-1234-"+formatAllCmd(value6), studyDev.deviceId, 0, application.dev_key, 0);
            	DBManager.getInstance().addDevFunc(funcInfo);
            	
            }
    		
    		// The caller's type becomes the message code, with the updated DevInfo as its payload.
    		Message msg = Message.obtain();
    		msg.what = type;
    		msg.obj = studyDev;
    		handler.sendMessage(msg);
    }
    
    
    /**
     * Each channel y from 1 to 8 owns two adjacent bits in two bytes that start at 0xFF. Channels
     * 1–4 use byte 0 from the top (y=1 bits 7–6, y=4 bits 1–0), and channels 5–8 use byte 1 the
     * same way. result[0] clears the upper bit of the pair, result[1] the lower. Example: y=1
     * gives 0x7F,0xFF and 0xBF,0xFF. y=5 gives 0xFF,0x7F and 0xFF,0xBF. For y above 8 both entries
     * stay null.
     */
    private String[] formatCmd(int y){
		
		String[] result = new String[2];
		
		// Starting from 0xFF, each pair ends with exactly one of its two bits cleared.
		byte aa[] = {(byte)0xff,(byte)0xff};
		byte bb[] = {(byte)0xff,(byte)0xff};
		
		if(y<5){
			
			y = 8 - y*2;
			aa[0] |= 1<<(y+1); 
			if(((aa[0]>>(y))&1)==1) aa[0] &= ~(1<<y);
			
			
			bb[0] |= 1<<(y); 
			if(((bb[0]>>(y+1))&1)==1) bb[0] &= ~(1<<(y+1));
			
			result[0] = BoniApplication.bytesToHexString(bb).toString();
			result[1] = BoniApplication.bytesToHexString(aa).toString();
			
		}else if(y>4 && y<9){
			y = 16 - y*2;
			aa[1] |= 1<<(y); 
			if(((aa[1]>>(y+1))&1)==1) aa[1] &= ~(1<<(y+1));
			
			bb[1] |= 1<<(y+1); 
			if(((bb[1]>>(y))&1)==1) bb[1] &= ~(1<<(y));
			
			result[0] = BoniApplication.bytesToHexString(aa).toString();
			result[1] = BoniApplication.bytesToHexString(bb).toString();
		}
		
		return result;
		
	}
	
	/**
	 * Builds one two-byte command for all eight channels at once, with the same bit pairs as
	 * formatCmd. "1" clears the upper bit, like formatCmd's result[0], "0" clears the lower bit,
	 * and any other value such as "2" leaves both set. Example: ["0","1","2",…] clears bit 6 and
	 * then bit 5 of byte 0, giving 0x9F,0xFF. A non-numeric slot throws NumberFormatException.
	 */
	private String formatAllCmd(String[] value){
		
		byte aa[] = {(byte)0xff,(byte)0xff};
		
		int uu=1;
		int ii;
		int y=0;
    	while(uu<9){
    		
    		if(uu<5){
    			
    			// Slot uu maps to bit pair 8−2uu in byte 0, so slot 1 uses bits 7 and 6 and slot 4
    			// bits 1 and 0.
    			y = 8 - uu*2;
        		ii = Integer.parseInt(value[uu-1]);
        		
        		switch(ii){
        		
        		case 0:
        			
        			aa[0] |= 1<<(y+1); 
        			if(((aa[0]>>(y))&1)==1) aa[0] &= ~(1<<y);
        		    break;
        		    
        		case 1:
        			
        			aa[0] |= 1<<(y); 
        			if(((aa[0]>>(y+1))&1)==1) aa[0] &= ~(1<<(y+1));
        			break;
        		    
        		}
        		
    		}else if(uu>4 && uu<9){
    			
    			// Slots 5 to 8 repeat the layout in byte 1 with 16−2uu, so slot 5 uses bits 7 and
    			// 6 and slot 8 bits 1 and 0.
    			y = 16 - uu*2;
        		ii = Integer.parseInt(value[uu-1]);
        		
        		switch(ii){
        		
        		case 0:
        			
        			aa[1] |= 1<<(y+1); 
        			if(((aa[1]>>(y))&1)==1) aa[1] &= ~(1<<(y));
        		    break;
        		    
        		case 1:
        			
        			aa[1] |= 1<<(y); 
        			if(((aa[1]>>(y+1))&1)==1) aa[1] &= ~(1<<(y+1));
        			break;
        		    
        		}
    			
    		}
    		
    		uu += 1;
    	}
    	
    	return BoniApplication.bytesToHexString(aa).toString();
	}
    
}
