/*
 * Backs a drag-sortable list of scenes. Each row shows a scene's name, icon, edit panel and choice
 * mark, and the edit and delete buttons pass the row's SceneInfo to the caller's Handler as a
 * Message. The adapter works on the same ArrayList the caller passes in, so changes to that list
 * or to a scene's isEdit and isChoose flags appear after notifyDataSetChanged. When
 * DragSortListView reports a move, swap reorders that list and saves the new positions of the
 * affected scenes through DBManager.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.widget.DragSortListView;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.ToolUtil;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;
import java.util.Collections;

public class PatternAdapter extends BaseAdapter implements DragSortListView.SwappableListAdapter {
    private Context context;
    private ArrayList<SceneInfo> elements;
    /**
     * Message.what codes sent to the handler. The receiver tells an edit request from a delete
     * request by comparing against these two distinct values.
     */
    public static final int MODIFY_PATTERN_NAME = 0x22222;
    public static final int DEL_PATTERN = 0x11111;
    private Handler handler;


    public PatternAdapter(Context context, ArrayList<SceneInfo> elements, Handler handler) {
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
     * Returns the scene's own sceneId instead of its position. Together with hasStableIds, the
     * list then keeps identifying a row by its scene after a swap. A position outside 0..size-1
     * yields -1.
     */
    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < elements.size())
            return elements.get(position).sceneId;
        else
            return -1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflating with no parent drops the layout's root parameters. The row is therefore
            // given a full-width, 62 dp high AbsListView layout here, converted to pixels for the
            // screen density.
            convertView = LayoutInflater.from(context).inflate(R.layout.pattern_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context.getApplicationContext(), 62)));
            holder.patternDevDesc = (TextView) convertView.findViewById(R.id.pattern_dev_desc);
            holder.patternName = (TextView) convertView.findViewById(R.id.pattern_name);
            holder.patternImg = (ImageView) convertView.findViewById(R.id.drag_handle);
            holder.editLayout = convertView.findViewById(R.id.edit_layout);
            holder.editBtn = (Button) convertView.findViewById(R.id.edit_btn);
            holder.delBtn = (Button) convertView.findViewById(R.id.del_btn);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.check_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SceneInfo pattern = elements.get(position);
        holder.patternName.setText(pattern.sceneName);

        // A name that maps to no drawable gives 0 or less. The background is then cleared so that
        // a recycled row does not keep the previous scene's icon.
        int source = ToolUtil.getDrawableIdByName(pattern.sceneIcon);
        if (source > 0) {
            holder.patternImg.setBackgroundResource(source);
        } else {
            holder.patternImg.setBackgroundResource(0);
        }
        if (pattern.isEdit) {
            holder.editLayout.setVisibility(View.VISIBLE);
        } else {
            holder.editLayout.setVisibility(View.GONE);
        }
        if (pattern.isChoose) {
            holder.checkImg.setBackgroundResource(R.drawable.ic_choose);
        } else {
            holder.checkImg.setBackgroundResource(R.drawable.ic_un_choose);
        }
        // Both listeners are replaced on every bind, recycled or not. Each click then reports the
        // scene now shown in the row, not the one the row showed before.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = MODIFY_PATTERN_NAME;
                msg.obj = pattern;
                handler.sendMessage(msg);
            }
        });
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = DEL_PATTERN;
                msg.obj = pattern;
                handler.sendMessage(msg);
            }
        });


        return convertView;
    }

    /**
     * Holds the row's views in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        public TextView patternName;
        public TextView patternDevDesc;
        public ImageView patternImg;
        public View editLayout;
        public ImageView checkImg;
        public Button editBtn, delBtn;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Called by the drag list when a row moves. It exchanges the two entries and refreshes the
     * list. Then it renumbers every scene between the two positions, inclusive, and saves each
     * one. Example: swap(4, 1) gives start 1 and end 4, so the scenes at indices 1, 2, 3 and 4 all
     * get sceneIndex equal to their index and are stored, even though 2 and 3 did not move.
     */
    @Override
    public void swap(int firstPosition, int secondPosition) {
        Collections.swap(elements, firstPosition, secondPosition);
        notifyDataSetChanged();

        int startPosition = firstPosition < secondPosition ? firstPosition : secondPosition;
        int endPosition = firstPosition < secondPosition ? secondPosition : firstPosition;
        for (int i = startPosition; i <= endPosition; i++) {
            SceneInfo scene = elements.get(i);
            scene.sceneIndex = i;
            DBManager.getInstance().updateScenePosition(scene);
        }
    }


}
