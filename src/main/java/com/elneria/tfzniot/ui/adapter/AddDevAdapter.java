/*
 * Binds a list of DevModelEle device models to RecyclerView rows. Each row shows the model name,
 * an icon looked up by name and a marker shown when the model is chosen. The adapter keeps the
 * caller's list by reference, so changes to it appear only after a notify call. Taps and long
 * presses go to an optional listener with the position captured at bind time. The listener is
 * attached only in onBindViewHolder, so it takes effect only on rows bound after it is set.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.categorymodel.DevModelEle;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class AddDevAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<DevModelEle> elements;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView devName;
        public ImageView devImg;
        public View chooseLayout;

        public MyViewHolder(View view) {
            super(view);
            devName = (TextView) view.findViewById(R.id.dev_name);
            devImg = (ImageView) view.findViewById(R.id.ic_dev);
            chooseLayout = view.findViewById(R.id.dev_choose_layout);
        }
    }

    public AddDevAdapter(Context context, ArrayList<DevModelEle> datas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.elements = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Passing the parent with attach false gives the row the parent's layout params without
        // adding it; the RecyclerView adds the row itself later.
        View view = mInflater.inflate(R.layout.add_dev_item,
                parent, false);
        RecyclerView.ViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Assumes a non-null list; getItemCount reports zero when it is null, so no bind happens
        // then.
        DevModelEle dev = elements.get(position);
        MyViewHolder devHolder = ((MyViewHolder) holder);
        devHolder.devName.setText(dev.device_name);
        // Null or empty icon names are skipped. The name is lowercased before the drawable lookup.
        // A lookup result of 0 or less leaves the image background cleared.
        devHolder.devImg.setBackgroundResource(0);
        if (!TextUtils.isEmpty(dev.device_icon)) {
            int resId = ToolUtil.getDrawableIdByName(dev.device_icon.toLowerCase());
            if (resId > 0) {
                devHolder.devImg.setBackgroundResource(resId);
            }
        }
        // Both branches set visibility because holders are recycled and may still carry the marker
        // state of another model.
        if (dev.isChoose) {
            devHolder.chooseLayout.setVisibility(View.VISIBLE);
        } else {
            devHolder.chooseLayout.setVisibility(View.GONE);
        }

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound, so if items move without a rebind
                    // the listener reports the old index.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so no tap is delivered as well.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return elements != null ? elements.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
