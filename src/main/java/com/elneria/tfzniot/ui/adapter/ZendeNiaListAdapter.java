/*
 * Binds DevInfo cameras to RecyclerView rows whose layout depends on each camera's state. A camera
 * whose deviceStudyStatus is "N" gets a short 60dp row showing only the search area. Any other
 * camera gets the power area and its online status, and is either expanded to 225dp with its
 * snapshot shown or kept at 60dp with the snapshot hidden. Row heights are set by hand, and each
 * bound row's height is passed to RoomDevActivity when that is the context. Taps on the search
 * area, snapshot and power area, and a long press on the top area, go to one OnItemClickListener
 * with the row's camera.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendenia.bluecamlib.CameraUtils;
import com.zendenia.bluecamlib.ImageLoader;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.activity.control.RoomDevActivity;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;

public class ZendeNiaListAdapter extends RecyclerView.Adapter<ZendeNiaListAdapter.DeviceViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<DevInfo> mCamList;

    private ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout topLayout;
        LinearLayout searchLayout;
        LinearLayout powerLayout;
        TextView deviceNameTxt;
        TextView statusText;
        TextView showHideText;
        FrameLayout snapshotView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.top_layout);
            searchLayout = (LinearLayout) itemView.findViewById(R.id.study_layout);
            snapshotView = (FrameLayout) itemView.findViewById(R.id.snapshot_view);
            powerLayout = (LinearLayout) itemView.findViewById(R.id.power_layout);
            statusText = (TextView) itemView.findViewById(R.id.status_item);
            deviceNameTxt = (TextView) itemView.findViewById(R.id.device_name_txt);
            showHideText = (TextView) itemView.findViewById(R.id.show_hide_text);

        }
    }

    public ZendeNiaListAdapter(Context context, ArrayList<DevInfo> camList, OnItemClickListener clickListener) {
        mContext = context;
        mCamList = camList;
        onItemClickListener = clickListener;

        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.blue_cam_item, viewGroup, false);
        DeviceViewHolder viewHolder = new DeviceViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder deviceViewHolder, int position) {

        // RecyclerView created these params from the inflated layout; changing the height and
        // setting them back resizes the row.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) deviceViewHolder.itemView.getLayoutParams();
        DevInfo camera = mCamList.get(position);
        deviceViewHolder.deviceNameTxt.setText(camera.deviceName);
        // The constant-first equals keeps a null status from throwing; a null status goes to the
        // else branch.
        if ("N".equals(camera.deviceStudyStatus)) {
            layoutParams.height = DensityUtil.dip2px(mContext, 60);
            deviceViewHolder.itemView.setLayoutParams(layoutParams);
            deviceViewHolder.searchLayout.setVisibility(View.VISIBLE);
            deviceViewHolder.powerLayout.setVisibility(View.GONE);
            // The snapshot is hidden and no image is loaded for these cameras.
            deviceViewHolder.snapshotView.setVisibility(View.GONE);

        } else {
            deviceViewHolder.searchLayout.setVisibility(View.GONE);
            deviceViewHolder.powerLayout.setVisibility(View.VISIBLE);
            // isExpanded is only read here, so the row changes size only when it is bound again
            // after the flag changes.
            if(camera.isExpanded) {
                layoutParams.height = DensityUtil.dip2px(mContext, 225);
                deviceViewHolder.itemView.setLayoutParams(layoutParams);
                deviceViewHolder.showHideText.setText("收起");
                deviceViewHolder.snapshotView.setVisibility(View.VISIBLE);

            } else {
                layoutParams.height = DensityUtil.dip2px(mContext, 60);
                deviceViewHolder.itemView.setLayoutParams(layoutParams);
                deviceViewHolder.showHideText.setText("展开");
                deviceViewHolder.snapshotView.setVisibility(View.GONE);
            }
            deviceViewHolder.statusText.setText(CameraUtils.getOnlineStatusString(camera.status, mContext));

            // The load runs even when the row is collapsed and the snapshot hidden; a null or
            // empty strDid skips it.
            if (!TextUtils.isEmpty(camera.strDid)) {
                imageLoader.loadImage(camera.strDid, deviceViewHolder.snapshotView);
            }
        }

        // Called on every bind, so the activity receives each bound row's height in bind order.
        if (mContext instanceof RoomDevActivity) {
            ((RoomDevActivity) mContext).setBlueListHeight(layoutParams.height);
        }

        // New listeners are made on every bind, so each one holds the camera now in the row rather
        // than one from before recycling.
        deviceViewHolder.searchLayout.setOnClickListener(new OnClickListener(camera));
        deviceViewHolder.snapshotView.setOnClickListener(new OnClickListener(camera));
        deviceViewHolder.powerLayout.setOnClickListener(new OnClickListener(camera));
        deviceViewHolder.topLayout.setOnLongClickListener(new OnLongClickListener(camera));
    }

    @Override
    public int getItemCount() {
        return mCamList == null ? 0 : mCamList.size();
    }

    /**
     * Callbacks receive the DevInfo bound to the row, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(DevInfo camera);
        void onSearchCamera(DevInfo camera);
        void onShowHideClick(DevInfo camera);
        void onLongItemClick(DevInfo camera);
    }
    

    /**
     * One class serves all three tap targets and picks the callback by the clicked view's id.
     */
    public class OnClickListener implements View.OnClickListener {
        private DevInfo camera;

        public OnClickListener(DevInfo camera) {
            this.camera = camera;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // With no listener set, taps do nothing.
            if (onItemClickListener != null) {
                if (id == R.id.study_layout) {
                    onItemClickListener.onSearchCamera(camera);
                } else if (id == R.id.snapshot_view) {
                    onItemClickListener.onItemClick(camera);
                } else if (id == R.id.power_layout) {
                    onItemClickListener.onShowHideClick(camera);
                }
            }
        }
    }

    public class OnLongClickListener implements View.OnLongClickListener {
        private DevInfo camera;

        public OnLongClickListener(DevInfo camera) {
            this.camera = camera;
        }

        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            if(onItemClickListener != null) {
                if (id == R.id.top_layout) {
                    onItemClickListener.onLongItemClick(camera);
                }
            }
            // Returns true even when no callback ran, so the long press is always consumed.
            return true;
        }
    }
}
