/*
 * Lists devices, each with its name, an optional room name and an icon. Rows of the two light
 * types also get a power toggle showing on or off from isRunning. A tap on the toggle goes
 * straight to RunningActivity.pressLightKeylogic with the row's DevInfo. The activity, not the
 * adapter, decides what a press does, and the icon changes only after isRunning changes and the
 * list is redrawn. The context given must be that activity, since the click handler casts to it.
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
import com.elneria.tfzniot.ui.activity.running.RunningActivity;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class RunningAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DevInfo> elements;
    public static final int POWER_OFF_DEV = 0x1e240;
    private Handler handler;

    /**
     * The two constructors differ only in whether a Handler is stored; this one leaves it null.
     */
    public RunningAdapter(Context context, ArrayList<DevInfo> elements) {
        this.context = context;
        this.elements = elements;
    }

    public RunningAdapter(Context context, Handler handler, ArrayList<DevInfo> elements) {
        this.context = context;
        this.handler = handler;
        this.elements = elements;
    }

    @Override
    public final int getCount() {
        return (elements == null) ? 0 : elements.size();
    }

    @Override
    public final Object getItem(final int position) {
        return (elements == null) ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }




    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // The null parent drops the root layout parameters, so the 60 dp full-width row height
            // is set here in pixels.
            convertView = LayoutInflater.from(context).inflate(R.layout.room_dev_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context.getApplicationContext(), 60)));
            holder.devName = (TextView) convertView.findViewById(R.id.device_name);
            holder.roomName = (TextView)convertView.findViewById(R.id.room_name);
            holder.devImg = (ImageView) convertView.findViewById(R.id.ic_dev);
            holder.devPower = (ImageView) convertView.findViewById(R.id.ic_power);
            holder.powerLayout = (LinearLayout) convertView.findViewById(R.id.power_layout);
            holder.studyLayout = (LinearLayout)convertView.findViewById(R.id.study_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DevInfo running = elements.get(position);
        holder.devName.setText(running.deviceName);
        // The room name is set and shown only when it is not empty. Otherwise it is
        // hidden.
        if(!StringUtils.isEmpty(running.roomName)) {
            holder.roomName.setText(running.roomName);
            holder.roomName.setVisibility(View.VISIBLE);
        } else {
            holder.roomName.setVisibility(View.GONE);
        }

        // A name with no matching drawable yields 0 or less, and the background is then cleared so
        // a recycled row drops the old icon.
        int source = ToolUtil.getDrawableIdByName(running.deviceIcon);
        if (source > 0) {
            holder.devImg.setBackgroundResource(source);
        } else {
            holder.devImg.setBackgroundResource(0);
        }

        // Only dev_Light and dev_HotelLight rows get the power layout and the on/off icon.
        if("dev_Light".equals(running.deviceType) || "dev_HotelLight".equals(running.deviceType)) {
            holder.studyLayout.setVisibility(View.GONE);
            holder.powerLayout.setVisibility(View.VISIBLE);
            if (running.isRunning) {
                holder.devPower.setImageResource(R.drawable.dev_on);
            } else {
                holder.devPower.setImageResource(R.drawable.dev_off);
            }
        } else {
            holder.powerLayout.setVisibility(View.GONE);
        }

        addListener(holder, running);
        return convertView;
    }

    public class ViewHolder {
        public TextView devName;
        public TextView roomName;
        public ImageView devImg;
        public ImageView devPower;
        public LinearLayout powerLayout;
        public LinearLayout studyLayout;
    }

    /**
     * The listener is set on every row, including rows whose power layout is hidden. It is
     * replaced on each bind, so a tap always reaches the activity with the device now shown.
     */
    private void addListener(ViewHolder holder,final DevInfo running){
        holder.powerLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                ((RunningActivity)context).pressLightKeylogic(running);
            }
        });
    }
}
