/*
 * Feeds an adapter view with RoomInfo rooms. Each row shows the room name, an icon found by name
 * and a marker visible when the room is chosen. Views are recycled through a ViewHolder kept in
 * each view's tag. The list passed to the constructor is read directly, so it must not be null
 * when getView runs.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class AddRoomAdapter extends BaseAdapter {
    private android.content.Context context;
    private ArrayList<RoomInfo> elements;

    public AddRoomAdapter(android.content.Context context, ArrayList<RoomInfo> elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null rather than an exception.
        return elements == null ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // With no parent given, the root's layout params are lost; the next line sets explicit
            // full-width, wrap-content params for that reason.
            convertView = LayoutInflater.from(context).inflate(R.layout.add_room_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder.roomName = (TextView) convertView.findViewById(R.id.room_name);
            holder.roomImg = (ImageView) convertView.findViewById(R.id.ic_room);
            holder.chooseLayout = (View) convertView.findViewById(R.id.room_choose_layout);
            convertView.setTag(holder);
        } else {
            // A reused view already holds its ViewHolder, so its child lookups are skipped.
            holder = (ViewHolder) convertView.getTag();
        }

        RoomInfo rm = elements.get(position);
        holder.roomName.setText(rm.roomName);
        // A lookup result of 0 or less clears the image background.
        int resId = ToolUtil.getDrawableIdByName(rm.roomIcon);
        if (resId > 0) {
            holder.roomImg.setBackgroundResource(resId);
        } else {
            holder.roomImg.setBackgroundResource(0);
        }

        // Visibility is set in both branches since a recycled view may still show another room's
        // marker.
        if (rm.isChoose) {
            holder.chooseLayout.setVisibility(View.VISIBLE);
        } else {
            holder.chooseLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView roomName;
        public View chooseLayout;
        public ImageView roomImg;
    }
}
