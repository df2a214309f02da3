/*
 * Binds push messages (SecurityData) into a RecyclerView with one extra footer row at the end,
 * which appears while isUploading is true. Each message row gets an icon and a source label from
 * its mess_type, a date and a time split from log_add_time, and a title. The title is either the
 * raw message or, for text without Chinese characters, a device event decoded from its first six
 * hex characters. Decoding looks devices and rooms up in lists read from DBManager once, in the
 * constructor, for the current dev_key.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.push.SecurityData;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<SecurityData> elements;
	private LayoutInflater mInflater;
	/**
	 * Snapshots taken at construction; they stay null when dev_key is empty, in which case every
	 * decoded message falls back to the fixed fallback text.
	 */
	ArrayList<RoomInfo> rooms = null;
	ArrayList<DevInfo> devs = null;
	//item view
	private static final int TYPE_ITEM = 0;
	//footer view
	private static final int TYPE_FOOTER = 1;

	private OnItemClickListener mOnItemClickListener;

	public MessageListAdapter(Context context, ArrayList<SecurityData> elements) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.elements = elements;

		if (!StringUtils.isEmpty(BoniApplication.getInstance().dev_key)) {
			rooms = DBManager.getInstance().obtainRoomList(BoniApplication.getInstance().dev_key);
			devs = DBManager.getInstance().obtainDevList(BoniApplication.getInstance().dev_key);
		}
	}

	/**
	 * 点击事件回调接口
	 */
	public interface OnItemClickListener{
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// getItemViewType marks only the last position as footer, so every other position gets an
		// item holder.
		if (viewType == TYPE_FOOTER) {
			return new FooterViewHolder(mInflater.inflate(R.layout.up_loading, parent,
					false));
		}else if (viewType == TYPE_ITEM) {
			View view = mInflater.inflate(
					R.layout.item_push, parent, false);
			return new MyViewHolder(view);
		}else{
			return null;
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView
				.getLayoutParams();
		// Every bound row is set 80dp high; a hidden footer is then set to 0.
		lp.height = DensityUtil.dip2px(context, 80);
		viewHolder.itemView.setLayoutParams(lp);

		if(viewHolder instanceof MyViewHolder) {
			final MyViewHolder holder = (MyViewHolder)viewHolder;
			SecurityData data = elements.get(position);
			// An unlisted mess_type leaves the icon and source label as they were on the reused
			// holder.
			switch (data.mess_type) {
				case "alarm":
					holder.msgTypeImg.setImageResource(R.drawable.ic_alarm_type);
					holder.msgContent.setText("来源：当前主机");
					break;
				case "mess":
					holder.msgTypeImg.setImageResource(R.drawable.ic_mess_type);
					holder.msgContent.setText("来源：server");
					break;
				case "warning":
					holder.msgTypeImg.setImageResource(R.drawable.alarm_default);
					holder.msgContent.setText("来源：当前主机");
					break;
				case "community":
					holder.msgTypeImg.setImageResource(R.drawable.community_default);
					holder.msgContent.setText("来源：物业");
					break;
				case "family":
					holder.msgTypeImg.setImageResource(R.drawable.family_default);
					holder.msgContent.setText("来源：家庭成员");
					break;
				default:
					break;
			}
			// Only a value with exactly one space yields both parts, e.g. "A B" gives date "A" and
			// time "B"; any other count leaves both views unchanged.
			String[] time = data.log_add_time.split(" ");
			if (time.length == 2) {
				holder.msgDate.setText(time[0]);
				holder.msgTime.setText(time[1]);
			}
			if (!StringUtils.isEmpty(data.mess)) {
				if (StringUtils.containsChinese(data.mess)) {
					holder.msgTitle.setText(data.mess);
				} else {

					try {
						// A message shorter than six characters makes substring throw, and the
						// catch then shows the raw message instead.
						byte[] hexdata = BoniApplication.hexStringToBytes(data.mess.substring(0, 6));
						pararAlarmIfoResultWithdata(hexdata, holder.msgTitle);
					} catch (Exception e) {
						holder.msgTitle.setText(data.mess);
					}
				}
			} else {
				holder.msgTitle.setText("");
			}

			// The click handler is attached only if a listener was set before this bind; setting
			// one later affects only rows bound afterwards.
			if(mOnItemClickListener != null){
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnItemClickListener.onItemClick(holder.itemView,position);
					}
				});
			}
		} else if (viewHolder instanceof FooterViewHolder) {
			// isUploading is read only here, so a change shows once the footer is rebound.
			if (isUploading) {
				viewHolder.itemView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.itemView.setVisibility(View.GONE);
				lp.height = 0;
				viewHolder.itemView.setLayoutParams(lp);
			}
		}
	}

	@Override
	public int getItemCount() {
		// One slot beyond the messages holds the footer, so an empty list still yields a count of
		// 1 (just the footer), and a null list yields 0.
		return elements != null ? elements.size() + 1 : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// 最后一个item设置为footerView
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	class MyViewHolder extends RecyclerView.ViewHolder{

		public MyViewHolder(View view)
		{
			super(view);
			msgContent = (TextView) view.findViewById(R.id.content);
			msgDate = (TextView) view.findViewById(R.id.msg_date);
			msgTime = (TextView) view.findViewById(R.id.msg_time);
			msgTitle = (TextView) view.findViewById(R.id.title);
			msgTypeImg = (ImageView) view.findViewById(R.id.msg_type_img);
		}

		TextView msgContent;
		TextView msgDate;
		TextView msgTime;
		TextView msgTitle;
		ImageView msgTypeImg;
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View view) {
			super(view);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.mOnItemClickListener = onItemClickListener;
	}

	public void pararAlarmIfoResultWithdata(byte[] hexdata, TextView tv) {
		// Any input other than three bytes returns at once, leaving the title unchanged.
		if(hexdata.length != 3) return ;
		int route_index = -1;
		try {
			byte[] db = new byte[]{(byte)0x80, (byte)0x40, (byte)0x20, (byte)0x10, (byte)0x08, (byte)0x04, (byte)0x02, (byte)0x01};

			// route_index is the position of the first entry in db equal to hexdata[2], or -1 if
			// none; e.g. a match at index 2 looks up route 3 below.
			for (int i = 0; i < 8; i++) {
				if (db[i] == hexdata[2]) {
					route_index = i ;
					break;
				}
			}

			// Any set bit shared by bytes 1 and 2 makes the status 1, and none makes it 0: 0x03 &
			// 0x02 = 0x02 gives 1.
			byte bsdata =  (byte) (hexdata[1] & hexdata[2]);
			int changing_status = 0;
			if (Math.abs(bsdata) == 0) {
				changing_status = 0; // 0 关/离开
			} else {
				changing_status = 1; // 1 开/进入
			}

			// This is the signed byte value, so bytes 0x80 and above come out negative, e.g. 0x85
			// gives -123.
			int storage_index   = Integer.parseInt(String.valueOf(hexdata[0]));
			DevInfo devInfo = getDevInfo(storage_index, route_index + 1);
			if (devInfo != null) {
				String dev_name = devInfo.deviceName;
				String roomName = getRoomById(devInfo.roomId);
				// dev_BodyInduction, the two light types and all other types each get their own
				// wording; a null room or device name becomes an empty string.
				if ("dev_BodyInduction".equals(devInfo.deviceType)) {
					tv.setText((roomName == null ? "" : roomName) + " " + ((changing_status == 1) ? "有人进入" : "有人离开"));
				} else if ("dev_Light".equals(devInfo.deviceType) || "dev_HotelLight".equals(devInfo.deviceType)) {
					tv.setText((roomName == null ? "" : roomName) + " " + (dev_name == null ? "" : dev_name) + " " + ((changing_status == 1) ? "被打开":"被关闭"));
				} else {
					tv.setText((roomName == null ? "" : roomName) + " " + (dev_name == null ? "" : dev_name) + " " + ((changing_status == 1) ? "开" : "关"));
				}
			} else {
				tv.setText("未知消息");
			}
		} catch (Exception e) {
			tv.setText("未知消息");
		}

	}

	public DevInfo getDevInfo(int storageIndex, int routeIndex) {
		DevInfo dev = null;
		if(devs != null) {
			for(DevInfo mDev:devs) {
				if (!StringUtils.isEmpty(mDev.deviceStorageIndex) && !StringUtils.isEmpty(mDev.deviceRouteIndex)) {
					if (storageIndex == Integer.parseInt(mDev.deviceStorageIndex) &&
							routeIndex == Integer.parseInt(mDev.deviceRouteIndex, 16)) {
						dev = mDev;
						return dev;
					}
				}
			}
		}
		return dev;
	}

	public String getRoomById(long id) {
		String roomName = null;
		if(rooms != null) {
			for( RoomInfo room : rooms) {
				// The first room with a matching id wins; no match returns null.
				if( id == room.roomId) {
					roomName = room.roomName;
					break;
				}
			}
		}
		return roomName;
	}

	public boolean isUploading;
}
