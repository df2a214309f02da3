/*
 * Fetches a PM2.5 history as one hex string, decodes it into half-hourly readings, and shows them
 * on a pager grouped by day. initData shows a progress dialog and starts the query. MyHandler
 * receives the reply as QUERY_PM25 and builds the pages, while message 0 shows the empty view.
 * Which host and port are queried depends on the connection type held by Constants.
 */
package com.elneria.tfzniot.ui.activity.contextual;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.PM25Entity;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.PM25PagerAdapter;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PM25Activity extends BaseActivity {
	private static final String TAG = "PM25Activity";
	
	private static final int QUERY_PM25 = 0x1001;
	
	private ViewPager mViewPager;
	PM25PagerAdapter mAdapter;
	View emptyLayout;
	
	@Override
	public void initView() {
		setContentView(R.layout.pm25);
		handler = new MyHandler();
		
		mViewPager = (ViewPager)findViewById(R.id.pm25_pager);
		topLayout = (RelativeLayout)findViewById(R.id.top_rlayout);
		emptyLayout = findViewById(R.id.empty_layout);
	}

	@Override
	public void initData() {
		showProgressDialog("读取数据");
		// The connect type picks the host and remote port; both calls share hostport and zk and
		// report to the same handler and message code.
		if(Constants.getInstance().connectType == 4098) {
			ApiClient.queryPM25(handler, QUERY_PM25, application.netHost, application.netRemoteport, application.hostport, zk);
		} else {
			ApiClient.queryPM25(handler, QUERY_PM25, application.host, application.remoteport, application.hostport, zk);
		}
	}

	public void back(View view) {
		this.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeProgressDialog();
		// Drops pending replies so the handler does not touch views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	private class MyHandler extends CommonHandler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			String runTime;
			String pm25Time;
			long runningInt;
			long pm25Int;
			String pm25String;
			String headString;
			String tailString;
			String pmStr = null; 
			String lowBit;
			String highBit;
			int lowInt;
			int highInt;
			int pmInt;
			int hour;
			int min;
			float timenumber;
			switch(msg.what) {
			case 0:
				emptyLayout.setVisibility(View.VISIBLE);
				break;
			case QUERY_PM25:
				result = (String)msg.obj;
				// Replies shorter than 400 characters are ignored, leaving the current view as it
				// is.
				if(!TextUtils.isEmpty(result) && result.length() >= 400) {
					//前8位为运行时间，其后8位为PM2.5记录时间，均按字节倒序存放
					runTime = result.substring(0, 8);
					pm25Time = result.substring(8, 16);
					// Reverses the byte order: "78563412" becomes "12345678" before it is parsed
					// as hex.
					runTime = runTime.substring(6, 8) + runTime.substring(4, 6) + runTime.substring(2, 4) + runTime.substring(0, 2);
					pm25Time = pm25Time.substring(6, 8) + pm25Time.substring(4, 6) + pm25Time.substring(2, 4) + pm25Time.substring(0, 2);
					// An all-ones value in either time means no record, so the empty view is shown
					// instead.
					if("ffffffff".equalsIgnoreCase(runTime)) {
						emptyLayout.setVisibility(View.VISIBLE);
						break;
					}
					runningInt = Integer.parseInt(runTime, 16);
					
					if("ffffffff".equalsIgnoreCase(pm25Time)) {
						emptyLayout.setVisibility(View.VISIBLE);
						break;
					}
					pm25Int = Integer.parseInt(pm25Time, 16);
					
					Logg.d(TAG, "runningInt = "+runningInt);
					Logg.d(TAG, "pm25Int = "+pm25Int);
					
					// The last byte of the reply gives the start slot used when the buffer has
					// wrapped.
					String fixStr = result.substring(result.length() - 2);
					int fixInt = Integer.parseInt(fixStr, 16);
					
					long addRuningTime = runningInt - pm25Int;
					// Counts whole multiples of 18000 in the time difference; for example, a
					// difference of 40000 gives (40000 - 4000) / 18000 = 2.
					int addHourCount = (int)((addRuningTime - addRuningTime % (5 * 60 * 60)) / (5 * 60 * 60));
					// Characters 16 to 399 hold 96 readings of four hex characters each.
					pm25String = result.substring(16, 400);
					// Above 96 the buffer is treated as full and rotated so that slot fixInt comes
					// first; for example, fixInt 5 moves the first 20 characters to the end.
					if(addHourCount > 96) {
						headString = pm25String.substring(0, fixInt * 4);
						tailString = pm25String.substring(fixInt * 4);
						pm25String = tailString + headString;
					}
					ArrayList<Integer> pmResult = new ArrayList<Integer>();
					for(int i = 0; i < pm25String.length() / 4; i++) {
						// Otherwise only readings 0 to addHourCount are kept, so a count of 2
						// keeps three readings.
						if(addHourCount > 96 || i <= addHourCount) {
							pmStr = pm25String.substring(4 * i, 4 * i + 4);
							// "ffff" marks an empty slot and is plotted as 0.
							if("ffff".equalsIgnoreCase(pmStr)) {
								pmResult.add(0);
							} else {
								lowBit = pmStr.substring(0, 2);
								highBit = pmStr.substring(2, 4);
								lowInt = Integer.parseInt(lowBit, 16);
								highInt = Integer.parseInt(highBit, 16);
								// The first byte is the high byte: "0123" gives 1 * 256 + 35 =
								// 291.
								pmInt = lowInt * 256 + highInt;
								pmResult.add(pmInt);	
							}
						}
					}
					
					HashMap<Integer, ArrayList<PM25Entity>> data = new HashMap<Integer, ArrayList<PM25Entity>>();
					
					Calendar calendar = Calendar.getInstance();
					PM25Entity entity3;
					// Readings go to group 1 until one falls before midnight. From then on
					// groupIndex stays 0, so at most two groups, and two pages, are built.
					int groupIndex = 1;
					ArrayList<PM25Entity> list = null;
					int index;
					//从最新的记录往前，每条记录间隔半小时；跨到前一天的记录放入第0组
					for(index = pmResult.size() - 1; index >= 0; index--) {
						if(!data.containsKey(groupIndex)) {
							data.put(groupIndex, new ArrayList<PM25Entity>());
						}
						list = data.get(groupIndex);
						
						hour = calendar.get(Calendar.HOUR_OF_DAY);
						min = calendar.get(Calendar.MINUTE);
						// Each step back from the newest reading subtracts another half hour from
						// the current clock time. At 10:30 with three readings, index 2 gives 10.0
						// and index 0 gives 9.0.
						timenumber = hour - (pmResult.size() - index) * 0.5f + min / 60f;
						// Shifts the time into the previous day; a value still negative after
						// adding 24 ends the loop and drops the older readings.
						if(timenumber < 0) {
							timenumber += 24;
							if(timenumber < 0) {
								break;
							}
							groupIndex = 0;
							if(!data.containsKey(groupIndex)) {
								data.put(groupIndex, new ArrayList<PM25Entity>());
							}
							list = data.get(groupIndex);
						}
						entity3 = new PM25Entity(timenumber, pmResult.get(index));
						list.add(entity3);
					}
					emptyLayout.setVisibility(View.GONE);
					// One pager page per group in data.
					mAdapter = new PM25PagerAdapter(getSupportFragmentManager(), ctx, data.size(), data);
					mViewPager.setAdapter(mAdapter);
				}
				break;
			}
		}
	}
	
}
