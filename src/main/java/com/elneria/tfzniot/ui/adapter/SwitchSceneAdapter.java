/*
 * Binds scene entries, held as DevInfo objects, to rows of a DragSortListView, showing each
 * entry's name, icon, chosen mark and, in edit mode, edit and delete buttons. The buttons do no
 * work themselves: each sends a Message to the Handler given at construction, with what set to
 * MODIFY_PATTERN_NAME or DEL_PATTERN and obj the entry, so the owner of that handler renames or
 * removes it. Row ids are the entries' deviceId values and are reported as stable.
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
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.widget.DragSortListView;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class SwitchSceneAdapter extends BaseAdapter implements DragSortListView.SwappableListAdapter
{
	public static final int DEL_PATTERN = 0x11111;
	public static final int MODIFY_PATTERN_NAME = 0x22222;
	private Context context;
	private ArrayList<DevInfo> elements;
	private Handler handler;
	public SwitchSceneAdapter(Context context, ArrayList<DevInfo> elements, Handler handler){
		this.context = context;
		this.elements = elements;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {

		return elements == null ? 0 : elements.size();
	}

	@Override
	public Object getItem(int position) {

		return elements == null ? null : elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions outside the list give -1 instead of throwing: with 3 entries, position 3
		// returns -1.
		if(position<0||position>=elements.size()){
			return -1;
		}else{
			// Since hasStableIds returns true, each deviceId should belong to one entry only, so
			// the list can follow an entry by id as rows move.
			return elements.get(position).deviceId;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pattern_item, null);
			// The null parent at inflation drops the root's size parameters, so rows get full
			// width and 62 dp height in pixels here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 62)));
			holder.patternDevDesc = (TextView) convertView.findViewById(R.id.pattern_dev_desc);
			holder.patternName = (TextView) convertView.findViewById(R.id.pattern_name);
			holder.patternImg = (ImageView) convertView.findViewById(R.id.drag_handle);
			holder.editLayout = convertView.findViewById(R.id.edit_layout);
			holder.editBtn = (Button) convertView.findViewById(R.id.edit_btn);
			holder.delBtn = (Button) convertView.findViewById(R.id.del_btn);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.check_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DevInfo pattern = elements.get(position);
		holder.patternName.setText(pattern.deviceName);
		int resIcon = ToolUtil.getDrawableIdByName(pattern.deviceIcon);
		if (resIcon > 0) {
			// The icon goes on the view with id drag_handle; a lookup result of 0 or less clears
			// it so a recycled row does not keep the old icon.
			holder.patternImg.setBackgroundResource(resIcon);
		} else {
			holder.patternImg.setBackgroundResource(0);
		}
		// isEdit and isChoose are read on each bind, so setting them on the DevInfo and notifying
		// the adapter switches the row's edit buttons and check image.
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
		holder.editBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        // Message.obtain takes a message from the shared pool; the captured pattern is the
		        // entry bound on this call, so a recycled row sends its current entry.
		        Message msg = Message.obtain();
		        msg.what = MODIFY_PATTERN_NAME;
		        msg.obj = pattern;
				handler.sendMessage(msg);
			}
			
		});
		holder.delBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        Message msg = Message.obtain();
		        msg.what = DEL_PATTERN;
		        msg.obj = pattern;
				// The message is handled later on the handler's thread; the row is not removed or
				// renamed here.
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
	
	public class ViewHolder{
		public TextView patternName;
		public TextView patternDevDesc;
		public ImageView patternImg;
		public ImageView checkImg;
		public View editLayout;
		public Button editBtn;
		public Button delBtn;
	}

    @Override
    public boolean hasStableIds() {
        // Stable ids here rest on the deviceId values from getItemId.
        return true;
    }

    @Override
    public void swap(int x, int y) {
    }
}
