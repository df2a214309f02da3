/*
 * Lists DevInfo entries as 60dp rows showing the device name with a delete button, and reports a
 * delete tap to the listener registered through setOnItemRemoveListener, together with the tapped
 * item and its position. Rows are recycled through a ViewHolder kept in the view tag. replaceAll
 * swaps the contents of the backing list and asks the list view to redraw.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.List;

public class IntraredDevItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list object itself; replaceAll clears and refills this same object, so
     * the caller sees the change too.
     */
    private List<DevInfo> elements;
    private OnItemRemoveListener onItemRemoveListener;
    private String transCode;

    public IntraredDevItemAdapter(Context context, String transCode, List<DevInfo> elements) {
        this.context = context;
        this.elements = elements;
        this.transCode = transCode;
    }

    @Override
    public int getCount() {
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        return (elements == null) ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.setting_infrared_dev_item, null);
            // The inflate call passes no parent, so the 60dp row height must be applied here.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.name_text_view);
            viewHolder.studyBtn = (Button) convertView
                    .findViewById(R.id.infrared_study);
            viewHolder.arrowImg = convertView
                    .findViewById(R.id.arrow_img);
            viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.remove_dev);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DevInfo item = elements.get(position);

        viewHolder.nameView.setText(item.deviceName);

        // A new listener is attached on every bind so that a recycled row reports the item and
        // position it currently shows, not the ones it was first created for.
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at tap time, so a listener set after the rows exist still
                // receives events; with none set the tap does nothing.
                if (onItemRemoveListener != null) {
                    onItemRemoveListener.handle(view, item, position);
                }
            }
        });

        return convertView;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener onItemRemoveListener) {
        this.onItemRemoveListener = onItemRemoveListener;
    }

    public void replaceAll(List<DevInfo> data) {
        // Clearing before addAll keeps the list's identity; notifyDataSetChanged then makes the
        // list view call getView again for the new entries.
        elements.clear();
        elements.addAll(data);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView nameView;
        public Button studyBtn;
        public View arrowImg;
        public Button deleteBtn;
    }

    public interface OnItemRemoveListener {
        void handle(View view, DevInfo object, int position);
    }
}
