/*
 * Lists the devices that can be put into a scene being configured. Each row has a name, an icon, a
 * power toggle, a study layer and a cover layer. getView decides which layers to show from the
 * device type, its study status and whether the device has been added to the scene. A power click
 * changes isRunning on the DevInfo in the shared list and redraws, so the choice lives in the
 * caller's objects and not in the adapter. The context must be a ContextualConfigActivity, because
 * the click handler casts to it to read its config map.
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
import com.elneria.tfzniot.ui.activity.contextual.ContextualConfigActivity;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class PatternDevAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DevInfo> elements;
    public static final int STUDY = 99999;
    private Handler handler;


    public PatternDevAdapter(Context context, ArrayList<DevInfo> elements, Handler handler) {
        this.context = context;
        this.elements = elements;
        this.handler = handler;
    }

    @Override
    public final int getCount() {
        return (elements == null) ? 0 : elements.size();
    }

    @Override
    public final Object getItem(final int position) {
        return (elements == null) ? null : elements.get(position);
    }

    /**
     * Ids are plain positions, so an id does not follow its device if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // The null parent drops the root layout parameters, so a full-width height of 60 dp,
            // converted to pixels, is set explicitly.
            convertView = LayoutInflater.from(context).inflate(R.layout.room_dev_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context.getApplicationContext(), 60)));
            holder.devName = (TextView) convertView.findViewById(R.id.device_name);
            holder.devImg = (ImageView) convertView.findViewById(R.id.ic_dev);
            holder.devPower = (ImageView) convertView.findViewById(R.id.ic_power);
            holder.powerLayout = (LinearLayout) convertView.findViewById(R.id.power_layout);
            holder.studyLayout = (LinearLayout)convertView.findViewById(R.id.study_layout);
            //罩子层
            holder.lightCoverLayout = (LinearLayout)convertView.findViewById(R.id.light_item_cover);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DevInfo devInfo = elements.get(position);
        holder.devName.setText(devInfo.deviceName);

        // An unknown icon name gives 0 or less and clears the background, so a recycled row does
        // not show the previous device's icon.
        int source = ToolUtil.getDrawableIdByName(devInfo.deviceIcon);
        if (source > 0) {
            holder.devImg.setBackgroundResource(source);
        } else {
            holder.devImg.setBackgroundResource(0);
        }

        // Only the two light types and the two curtain types get study, power or cover handling.
        // Every branch sets all three layers' visibility, so a recycled row never keeps the
        // previous device's layers.
        if("dev_Light".equals(devInfo.deviceType) ||
                "dev_HotelLight".equals(devInfo.deviceType) ||
                "dev_Curtain".equals(devInfo.deviceType) ||
                "dev_WireLessCurtain".equals(devInfo.deviceType)) {
            // A study status of exactly "N" shows the study layer and the cover and hides power,
            // for lights and curtains alike.
            if("N".equals(devInfo.deviceStudyStatus)) {
                holder.studyLayout.setVisibility(View.VISIBLE);
                holder.powerLayout.setVisibility(View.GONE);

                holder.lightCoverLayout.setVisibility(View.VISIBLE);
            }else {
                // Studied lights show the power toggle. The cover stays visible until the light is
                // added to the scene, and only then is the on/off icon set from isRunning. Studied
                // curtains show none of the three layers.
                if("dev_Light".equals(devInfo.deviceType) ||
                        "dev_HotelLight".equals(devInfo.deviceType)) {
                    holder.studyLayout.setVisibility(View.GONE);
                    holder.powerLayout.setVisibility(View.VISIBLE);

                    if (devInfo.isAddtoPattern) {
                        holder.lightCoverLayout.setVisibility(View.GONE);
                        if (devInfo.isRunning) {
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

        addListener(holder, devInfo);

        return convertView;
    }

    public class ViewHolder {
        public TextView devName;
        public ImageView devImg;
        public ImageView devPower;
        public LinearLayout powerLayout;
        public LinearLayout studyLayout;
        public LinearLayout lightCoverLayout;
    }

    /**
     * The toggle takes effect only when the activity's config map has a key for the device's
     * roomId and the device is already in the scene; otherwise the click does nothing. Flipping
     * isRunning and calling notifyDataSetChanged makes getView redraw the on/off icon from the new
     * value.
     */
    private void addListener(ViewHolder holder,final DevInfo devInfo){
        holder.powerLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if(((ContextualConfigActivity)context).getConfigMap().containsKey(devInfo.roomId) && devInfo.isAddtoPattern) {
                    devInfo.isRunning = !devInfo.isRunning;
                    notifyDataSetChanged();
                }

            }
        });
    }
}
