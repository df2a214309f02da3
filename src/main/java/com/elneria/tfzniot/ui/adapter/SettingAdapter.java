/*
 * Draws each settings row from a SettingInfo list and picks, per row position and the list number
 * held in settingIndex, whether the row ends in an arrow, an on/off switch or three Zigbee
 * buttons. getView reuses row views through a ViewHolder kept in the view tag. Because a recycled
 * row may have been any kind of row before, getView sets the visibility of all three trailing
 * areas on every call. Switch clicks hand off to SettingActivity. The Zigbee buttons confirm with
 * a SimpleAlertDlg, send a command on a worker thread through BaseActivity, then close the
 * progress dialog through that activity's handler, so the context passed in must be an activity of
 * the type each click casts to.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.SettingInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.control.UdpServerTool;
import com.elneria.tfzniot.ui.activity.setting.SettingActivity;
import com.elneria.tfzniot.ui.widget.customview.SimpleAlertDlg;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.SystemPreference;

import java.util.ArrayList;

/**
 * Settings list adapter. Row 1, row 8 and row 6 of list 3 can show extra controls; every other row
 * shows only the arrow.
 */
public class SettingAdapter extends BaseAdapter
{
	/**
	 * Values compared with settingIndex in getView to choose how row 1 (and list 3's row 6) is
	 * drawn. Any other value leaves row 1 as a plain arrow row.
	 */
	public static final int SETTING_1 = 0x1001;
	public static final int SETTING_2 = 0x1002;
	public static final int SETTING_3 = 0x1003;
	public static final int SETTING_4 = 0x1004;
	private Context context;
	private ArrayList<SettingInfo> elements;
	
	/**
	 * Chosen list number, one of the SETTING_ constants or any other value; it is read on every
	 * getView, so after setSettingIndex the list must be notified before rows already shown
	 * change.
	 */
	private int settingIndex;

    public int getSettingIndex() {
        return settingIndex;
    }

    public void setSettingIndex(int settingIndex) {
        this.settingIndex = settingIndex;
    }

    /**
     * The list is kept by reference here, so later changes the caller makes to it appear once
     * notifyDataSetChanged redraws the rows.
     */
    public SettingAdapter(Context context, ArrayList<SettingInfo> elements){
		this.context = context;

		this.elements = elements;
	}
	
	@Override
	public int getCount() {

		// A null list gives zero rows, so getView is never asked for a row in that case.
		return elements == null ? 0 : elements.size();
	}

	@Override
	public Object getItem(int position) {

		// With a list present, a position outside it throws from ArrayList.get rather than
		// returning null.
		return elements == null ? null : elements.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as its id, so ids follow positions rather than the SettingInfo
		// objects when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null parent drops the layout root's own size parameters, which is
			// why the next line sets the row to full width and 60 dp high, converted to pixels for
			// the screen density.
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
			holder.settingDesc = (TextView) convertView.findViewById(R.id.setting_desc);
			holder.settingName = (TextView) convertView.findViewById(R.id.setting_name);
			holder.settingImg = (ImageView) convertView.findViewById(R.id.ic_setting);
			holder.securLayout = (LinearLayout) convertView.findViewById(R.id.secur_layout);
			holder.zigbeeBtnLayout = (LinearLayout) convertView.findViewById(R.id.zigbee_btn_container);
			holder.securImg = (ImageView) convertView.findViewById(R.id.secur_img);
			holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrow_img);
			holder.zigbeeOpenBtn = (Button) convertView.findViewById(R.id.zigbee_open_btn);
			holder.zigbeeCloseBtn = (Button) convertView.findViewById(R.id.zigbee_close_btn);
			holder.zigbeeQryBtn = (Button) convertView.findViewById(R.id.zigbee_qry_btn);
			// The holder stored in the tag lets a recycled row skip all the findViewById lookups
			// above.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// getView is only asked for positions below getCount, so elements is not null here.
		final SettingInfo info = elements.get(position);
		holder.settingDesc.setText(info.settingDesc);
		holder.settingName.setText(info.settingName);
		// iconId is used as a drawable resource id and is set on every bind, so a recycled row
		// never keeps another row's icon.
		holder.settingImg.setBackgroundResource(info.iconId);

		// Row 1 becomes the arming switch only when settingIndex is SETTING_1; list 3 (SETTING_3)
		// gives its row 6 the switch that leaves debug mode.
		if (position == 1 || this.settingIndex == SETTING_3) {
			if (this.settingIndex == SETTING_1) {
				holder.securLayout.setVisibility(View.VISIBLE);
				holder.arrowImg.setVisibility(View.GONE);
				holder.zigbeeBtnLayout.setVisibility(View.GONE);
				if (position == 1) {
				    // 布防按钮
					if (info.isOpen) {
						holder.securImg.setBackgroundResource(R.drawable.dev_on);
					} else {
						holder.securImg.setBackgroundResource(R.drawable.dev_off);
					}
		    		// The click passes the opposite of the row's current isOpen to
		    		// SettingActivity.settingSecur; the adapter never flips isOpen itself, so the
		    		// switch image changes only after the data is updated and the list redrawn.
		    		// The listener is set again on every bind so it captures this row's info, and
		    		// a context that is not a SettingActivity makes the cast throw.
		    		holder.securLayout.setOnClickListener(new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View v) {
		    				((SettingActivity) context).settingSecur(!info.isOpen);
		    			}
		    		});
				} else if (position == 2) {
					// 设置屏幕常亮
	                int wakeup = SystemPreference.getInt(context, "wakeup");
					if (wakeup == 1) {
						holder.securImg.setBackgroundResource(R.drawable.dev_on);
					} else {
						holder.securImg.setBackgroundResource(R.drawable.dev_off);
					}
		    		holder.securLayout.setOnClickListener(new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View v) {
	                        int wakeup = SystemPreference.getInt(context, "wakeup");
	                        if (wakeup == 1) {
	                            SystemPreference.setInt(context, "wakeup", 0);
	                            context.sendBroadcast(new Intent("com.elneria.tfzniot.CLOSE_WAKE"));
	                        } else {
	                            SystemPreference.setInt(context, "wakeup", 1);
	                            context.sendBroadcast(new Intent("com.elneria.tfzniot.OPEN_WAKE"));
	                        }
	                        notifyDataSetChanged();
		    			}
		    		});
				} else {
					holder.securLayout.setVisibility(View.GONE);
					holder.arrowImg.setVisibility(View.VISIBLE);
					holder.zigbeeBtnLayout.setVisibility(View.GONE);
				}
			} else if (this.settingIndex == SETTING_3) {
				holder.securLayout.setVisibility(View.VISIBLE);
				holder.arrowImg.setVisibility(View.GONE);
				holder.zigbeeBtnLayout.setVisibility(View.GONE);
				if (position == 6) {
					// Row 6 always shows the on image whatever its data; its click calls
					// SettingActivity.exitDebug.
					holder.securImg.setBackgroundResource(R.drawable.dev_on);
		    		holder.securLayout.setOnClickListener(new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View v) {
		    				((SettingActivity) context).exitDebug();
		    			}
		    		});
				} else {
					holder.securLayout.setVisibility(View.GONE);
					holder.arrowImg.setVisibility(View.VISIBLE);
					holder.zigbeeBtnLayout.setVisibility(View.GONE);
				}
			} else {
				holder.securLayout.setVisibility(View.GONE);
				holder.arrowImg.setVisibility(View.VISIBLE);
				holder.zigbeeBtnLayout.setVisibility(View.GONE);
			}
		} else if (position == 8){
			// 通道学习
			holder.securLayout.setVisibility(View.GONE);
			// Outside list 3, row 8 hides both the switch and the arrow and shows the three Zigbee
			// buttons instead.
			holder.arrowImg.setVisibility(View.GONE);
			holder.zigbeeBtnLayout.setVisibility(View.VISIBLE);
            holder.zigbeeOpenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening learning asks for confirmation first; nothing is sent unless the OK
                    // listener runs.
                    final SimpleAlertDlg rootAlertDlg = new SimpleAlertDlg(context, "确认开启Zigbee学习？");
                    rootAlertDlg.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm dialog is closed and the progress dialog shown on the
                            // click's thread before any sending starts.
                            rootAlertDlg.dismiss();
                            final BaseActivity baseActivity = (BaseActivity) SettingAdapter.this.context;
                            baseActivity.showMyProgressDialog("正在开启");
                            // The send and the wait run on a new thread so the click's thread is
                            // not blocked; any reply from send_hex_ByDmKey_andBack_jiemi is
                            // ignored here.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String sendMsg = UdpServerTool.stringToByteToHex("READ-12346");
                                    // Twelve '0' characters are appended to the hex payload after
                                    // the encoded text.
                                    sendMsg += "000000000000";
                                    
                                    baseActivity.send_hex_ByDmKey_andBack_jiemi("0403ffffffff2766000801", sendMsg,
                                            "****");
                                    try {
                                        // A fixed 3000 ms pause keeps the progress dialog up
                                        // before it is closed; an interrupt is only printed and
                                        // the close still follows.
                                        Thread.sleep(3000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The close is posted to the activity's handler so the dialog
                                    // is touched on that handler's thread, not on the worker.
                                    baseActivity.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            baseActivity.closeMyProgressDialog();
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                    rootAlertDlg.showPopupWindow();
                }
            });
            holder.zigbeeCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing learning follows the same confirm, send, 3 s wait and close steps as
                    // opening, with a different command text and no padding.
                    final SimpleAlertDlg rootAlertDlg = new SimpleAlertDlg(context, "确认关闭Zigbee学习？");
                    rootAlertDlg.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootAlertDlg.dismiss();
                            final BaseActivity baseActivity = (BaseActivity) SettingAdapter.this.context;
                            baseActivity.showMyProgressDialog("正在关闭");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String sendMsg = UdpServerTool.stringToByteToHex("STSD-1234-xxxxyyzzzzzz-1234");
                                    
                                    baseActivity.send_hex_ByDmKey_andBack_jiemi("0403ffffffff2766000801", sendMsg,
                                            "****");
                                    try {
                                        Thread.sleep(3000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    baseActivity.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            baseActivity.closeMyProgressDialog();
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                    rootAlertDlg.showPopupWindow();
                }
            });
            holder.zigbeeQryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query skips confirmation and, unlike open and close, uses the reply.
                    final BaseActivity baseActivity = (BaseActivity) SettingAdapter.this.context;
                    baseActivity.showMyProgressDialog("查询中。。。");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String sendMsg = UdpServerTool.stringToByteToHex("FEFECHREADFFFE");
                            final String resData = baseActivity.send_hex_ByDmKey_andBack_jiemi(
                                    "0403ffffffff2766000801", sendMsg, "4a**");
                            // The hex reply is turned back into text; the result is checked for
                            // null below before use.
                            final String resultData = UdpServerTool.hexToBytesToStr(resData);
                            baseActivity.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    baseActivity.closeMyProgressDialog();
                                    // A reply of at least 10 characters is needed for substring(7,
                                    // 9); a shorter or null reply shows a message asking to try
                                    // again later.
                                    if (resultData != null && resultData.length() >= 10) {
                                        // Characters at indexes 7 and 8 form the channel: for a
                                        // reply "ABCDEFG20H" the channel is "20" and is shown as
                                        // the learning channel; any other pair, such as "15", is
                                        // shown as a non-learning channel.
                                        String channel = resultData.substring(7, 9);
                                        SimpleAlertDlg simpleAlertDlg = new SimpleAlertDlg(
                                                SettingAdapter.this.context, (("20".equals(channel)?"学习信道":"非学习信道") + "：" + channel));
                                        simpleAlertDlg.showPopupWindow();
                                    } else {
                                        SimpleAlertDlg simpleAlertDlg = new SimpleAlertDlg(SettingAdapter.this.context, "请稍后再试");
                                        simpleAlertDlg.showPopupWindow();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
		} else {
			holder.securLayout.setVisibility(View.GONE);
			holder.arrowImg.setVisibility(View.VISIBLE);
			holder.zigbeeBtnLayout.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Caches the row's child views so each bind reuses them; one instance lives in each inflated
	 * row's tag.
	 */
	public class ViewHolder{
		public TextView settingName;
		public TextView settingDesc;
		public ImageView settingImg;
		public LinearLayout securLayout;
		public LinearLayout zigbeeBtnLayout;
		public ImageView securImg;
		public ImageView arrowImg;
		public Button zigbeeOpenBtn;
		public Button zigbeeCloseBtn;
		public Button zigbeeQryBtn;
	}

}
