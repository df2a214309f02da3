/*
 * Adapts a caller-owned list of CameraInfo to reused ListView rows from the simple_text_item
 * layout, with the image hidden. Each bind writes the camera's name and DID into the row's text.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;

/**
 * Lists the cameras a LAN search found, one 60dp row each showing the name and the DID.
 */
public class SearchCameraAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied.
     */
    private final ArrayList<CameraInfo> elements;

    public SearchCameraAdapter(Context context, ArrayList<CameraInfo> elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        if (convertView == null) {
            // Height and the hidden image are set only on inflation, and reused rows keep them.
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_text_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            convertView.findViewById(R.id.simple_img).setVisibility(View.GONE);
        }
        CameraInfo info = elements.get(position);
        // A null name becomes blank. With no DID the row shows only the name, so a camera with
        // both fields null gets an empty row.
        String name = info.strName == null ? "" : info.strName;
        ((TextView) convertView.findViewById(R.id.text_name)).setText(info.strDid == null ? name : name + "  " + info.strDid);
        return convertView;
    }
}
