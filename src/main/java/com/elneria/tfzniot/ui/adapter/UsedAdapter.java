/*
 * A RecyclerView adapter that shows a list of SceneInfo items in two row styles. The first two
 * positions get an icon-only layout and every later position gets a layout with both an icon and
 * the scene name. getItemViewType picks the style from the position alone. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it in. A single OnItemClickListener, if
 * one has been set, is attached to each row as it is bound and gets both click and long-click
 * events.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class UsedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view-type values only need to differ from each other; the numbers themselves mean
     * nothing else.
     */
    public static final int ONE_VIEW_TYPE = 0x1001;
    public static final int THREE_VIEW_TYPE = 0x1002;
    private Context context;
    /**
     * Holds the list passed to the constructor as-is. The adapter reads whatever that list holds
     * at bind time, and a null list is shown as zero rows.
     */
    private ArrayList<SceneInfo> elements;
    private LayoutInflater mInflater;

    public UsedAdapter(Context context, ArrayList<SceneInfo> list) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        elements = list;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with five scenes, positions 0 and 1 use the icon-only layout and positions
        // 2 to 4 use the named layout.
        if (position == 0 || position == 1) {
            return ONE_VIEW_TYPE;
        } else {
            return THREE_VIEW_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ONE_VIEW_TYPE:
                view = mInflater.inflate(R.layout.used_item_1, parent, false);
                holder = new MyViewHolder1(view);
                break;
            case THREE_VIEW_TYPE:
                view = mInflater.inflate(R.layout.used_item, parent, false);
                holder = new MyViewHolder(view);
                break;
            // Only reached if a view type other than the two constants is requested; it falls back
            // to the named layout.
            default:
                view = mInflater.inflate(R.layout.used_item, parent, false);
                holder = new MyViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Position is below getItemCount, so get does not go past the end of the list.
        SceneInfo recommend = elements.get(position);
        // A non-positive id from getDrawableIdByName clears the icon.
        int iconid = ToolUtil.getDrawableIdByName(recommend.sceneIcon);
        // Works the type out again from the position, so each cast matches the holder class that
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case ONE_VIEW_TYPE:
                MyViewHolder1 holder1 = (MyViewHolder1) holder;
                // The icon-only layout sets the drawable as the view background rather than as its
                // image.
                if (iconid > 0) {
                    holder1.usedImg.setBackgroundResource(iconid);
                } else {
                    holder1.usedImg.setBackgroundResource(0);
                }
                break;
            case THREE_VIEW_TYPE:
                MyViewHolder holder3 = (MyViewHolder) holder;
                holder3.usedName.setText(recommend.sceneName);
                // The named layout sets the drawable as the ImageView content.
                if (iconid > 0) {
                    holder3.usedImg.setImageResource(iconid);
                } else {
                    holder3.usedImg.setImageDrawable(null);
                }
                break;
        }

        // Checks the listener when the row is bound, so a listener set later only reaches rows
        // bound after that.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (null != elements ? elements.size() : 0);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);

        void onItemLongClick(View view, int postion);
    }

    /**
     * Null until setOnItemClickListener is called. While null, bound rows get no click handlers.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Holder for positions 0 and 1. It has no name view.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {
        public ImageView usedImg;

        public MyViewHolder1(View view) {
            super(view);
            usedImg = (ImageView) view.findViewById(R.id.used_icon);
        }
    }

    /**
     * Holder for positions 2 and up, with both the name and the icon view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView usedName;
        public ImageView usedImg;

        public MyViewHolder(View view) {
            super(view);
            usedName = (TextView) view.findViewById(R.id.used_name);
            usedImg = (ImageView) view.findViewById(R.id.used_icon);
        }
    }
}
