/*
 * Adapts a caller-owned list of DyncPassEle to ListView rows. Each row uses the shared
 * simple_text_item layout with its image hidden, and its text joins three fields. Rows are
 * inflated once and reused, and only the text changes per bind.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.http.param.DyncPassEle;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;

/**
 * Lists the temporary passwords: each 60dp row shows the password, its status and its end time.
 * The rows take no taps, so the handler is not used here.
 */
public class DyncPwdAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference; the adapter never changes it.
     */
    private final ArrayList<DyncPassEle> elements;

    public DyncPwdAdapter(Context context, ArrayList<DyncPassEle> elements, Handler handler) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_text_item, null);
            // The layout params and the hidden image are set only at inflation, since a reused row
            // keeps them.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            convertView.findViewById(R.id.simple_img).setVisibility(View.GONE);
        }
        DyncPassEle ele = elements.get(position);
        // Missing fields show as blanks rather than "null".
        String text = orEmpty(ele.dyn_pass) + "  " + orEmpty(ele.statusZW) + "  " + orEmpty(ele.invalid_time);
        ((TextView) convertView.findViewById(R.id.text_name)).setText(text.trim());
        return convertView;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
