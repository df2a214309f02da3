/*
 * Lists devices from a DevInfo list and shows, per device type and learning status, a learning
 * marker, a power toggle or nothing at the end of each row. Lights and curtains whose
 * deviceStudyStatus is "N" show the learning marker with the cover layout. Learned lights show the
 * power toggle, with the cover shown unless isAddtoPattern is set, while learned curtains and all
 * other types show no extra control. Clicking the power area flips the DevInfo's isRunning in
 * memory and redraws, so the on/off image follows that flag on the next getView.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.activity.contextual.SwitchContextualConfigActivity;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class SwitchDevAdapter extends BaseAdapter
{
	public final static int STUDY = 99999;
	private Context context;
	private ArrayList<DevInfo> elements;
	private Handler handler;
	public SwitchDevAdapter(Context context, ArrayList<DevInfo> elements, Handler handler){
		this.context = context;
		this.elements = elements;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {

		return elements == null ? 0 : elements.size();
	}

	@Override
	public Object getItem(int position) {

		return elements == null ? null : elements.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.room_dev_item, null);
			// Inflating with a null parent drops the layout root's size parameters, so each row is
			// given full width and 60 dp height in pixels here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
			holder.devName = (TextView) convertView.findViewById(R.id.device_name);
			holder.devImg = (ImageView) convertView.findViewById(R.id.ic_dev);
			holder.devPower = (ImageView) convertView.findViewById(R.id.ic_power);
			holder.powerLayout = (LinearLayout) convertView.findViewById(R.id.power_layout);
			holder.studyLayout = (LinearLayout) convertView.findViewById(R.id.study_layout);
			holder.lightCoverLayout = (LinearLayout) convertView.findViewById(R.id.light_item_cover);
			convertView.setTag(holder);
		}else{
			// The holder from the tag spares a recycled row the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}

		// Every branch below sets all three layouts because a recycled row may still show another
		// device's controls.
		DevInfo info = elements.get(position);
		holder.devName.setText(info.deviceName);
		// A value of 0 or less means no drawable was found. The icon is then cleared.
		int resIcon = ToolUtil.getDrawableIdByName(info.deviceIcon);
		if (resIcon > 0) {
			holder.devImg.setBackgroundResource(resIcon);
		} else {
			// Without this a recycled row would keep the previous device's icon.
			holder.devImg.setBackgroundResource(0);
		}
		if ("dev_Light".equals(info.deviceType) 
				|| "dev_HotelLight".equals(info.deviceType) 
				|| "dev_Curtain".equals(info.deviceType) 
				|| "dev_WireLessCurtain".equals(info.deviceType) ) {
			// Only "N" counts as not learned; any other value, including null, takes the learned
			// branch.
			if ("N".equals(info.deviceStudyStatus)) {
				holder.studyLayout.setVisibility(View.VISIBLE);
				holder.powerLayout.setVisibility(View.GONE);
				holder.lightCoverLayout.setVisibility(View.VISIBLE);
			} else {
				if ("dev_Light".equals(info.deviceType) || "dev_HotelLight".equals(info.deviceType)) {
					holder.studyLayout.setVisibility(View.GONE);
					holder.powerLayout.setVisibility(View.VISIBLE);
					// For a light outside the pattern the cover is shown and the power image is
					// not set on this pass.
					if (info.isAddtoPattern) {
						holder.lightCoverLayout.setVisibility(View.GONE);
						if (info.isRunning) {
			            	holder.devPower.setImageResource(R.drawable.dev_on);
			            } else {
			            	holder.devPower.setImageResource(R.drawable.dev_off);
			            }
					} else {
						holder.lightCoverLayout.setVisibility(View.VISIBLE);
					}
				} else {
					holder.studyLayout.setVisibility(View.GONE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.lightCoverLayout.setVisibility(View.GONE);
				}
			}
		} else {
			holder.studyLayout.setVisibility(View.GONE);
			holder.powerLayout.setVisibility(View.GONE);
			holder.lightCoverLayout.setVisibility(View.GONE);
		}
		
		// Binding the listener on every call ties the click to this row's DevInfo, replacing the
		// one a recycled view still holds.
		addListener(holder, info);

		return convertView;
	}
	
	public class ViewHolder{
		public TextView devName;
		public ImageView devImg;
		public ImageView devPower;
		public LinearLayout powerLayout;
		public LinearLayout studyLayout;
		public LinearLayout lightCoverLayout;
	}
	
	private void addListener(ViewHolder holder, final DevInfo info) {
		holder.powerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Casts context to SwitchContextualConfigActivity, so the adapter must be created
				// with that activity; a roomId missing from its config map, or a device outside
				// the pattern, makes the click do nothing.
				if (((SwitchContextualConfigActivity) context).getConfigMap().containsKey(info.roomId)) {
					if (info.isAddtoPattern) {
						info.isRunning = !info.isRunning;
						// Only the in-memory flag changes; the redraw then picks dev_on or dev_off
						// from it.
						notifyDataSetChanged();
					}
				}
			}
		});
	}

}
