/*
 * Feeds an adapter view with SceneInfo scenes. Each row shows a name, an icon looked up by name
 * and a marker visible when the scene is chosen. Rows are reused through a ViewHolder stored in
 * each view's tag, and the caller's list is read directly on every call.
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
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class AddPatternAdapter extends BaseAdapter {
    private android.content.Context context;
    private ArrayList<SceneInfo> elements;

    public AddPatternAdapter(android.content.Context context, ArrayList<SceneInfo> elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null instead of throwing.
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
            // Inflating without a parent drops the root's layout params, so the next line sets
            // full-width, wrap-content params explicitly.
            convertView = LayoutInflater.from(context).inflate(R.layout.add_pattern_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder.patternName = (TextView) convertView.findViewById(R.id.pattern_name);
            holder.patternImg = (ImageView) convertView.findViewById(R.id.ic_pattern);
            holder.chooseLayout = (View) convertView.findViewById(R.id.pattern_choose_layout);
            // The holder rides on the view's tag, so recycled views skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SceneInfo pattern = elements.get(position);
        holder.patternName.setText(pattern.sceneName);
        // A lookup result of 0 or less clears the image background.
        int resId = ToolUtil.getDrawableIdByName(pattern.sceneIcon);
        if (resId > 0) {
            holder.patternImg.setBackgroundResource(resId);
        } else {
            holder.patternImg.setBackgroundResource(0);
        }
        // Both branches set visibility because a reused view may still show another scene's
        // marker.
        if (pattern.isChoose) {
            holder.chooseLayout.setVisibility(View.VISIBLE);
        } else {
            holder.chooseLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView patternName;
        public View chooseLayout;
        public ImageView patternImg;
    }
}
