/*
 * Lets the user pick a room from a grid of eight preset rooms or four custom slots, edit its name
 * and save it as a new room. Tapping an item in either grid copies its name into the text field
 * and marks that item as chosen. The tap also clears every other item in both grids, so at most
 * one RoomInfo is marked at a time. toSaveRoom gives that selection the lowest IR index from 0 to
 * 27 that is not in the roomIrIndexList extra and stores it through DBManager. It then opens a
 * dialog that either returns the room to the caller or passes it on to AddDevActivity.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.AddRoomAdapter;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;

/**
 * 添加房间
 */
public class AddRoomActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Sent as the "tag" extra when the success dialog jumps to AddDevActivity.
	 */
	public static final int ADD_ROOM_TAG = 10002;
	/**
	 * Every result this activity sets (confirm, the dialog's cancel button and cancelling the
	 * dialog) uses this code.
	 */
	public static final int RESULT_CODE = 10001;

	ArrayList<RoomInfo> mlist;
	ArrayList<RoomInfo> mCustomList;
	AddRoomAdapter mAdapter;
	AddRoomAdapter mCustomAdapter;
	EditText roomNameText;
	View topLayout;
	/**
	 * IR index strings already taken, read from the launching intent. The list is null when the
	 * extra is absent, and toSaveRoom then treats every index as free.
	 */
	ArrayList<String> roomIrIndexList;

	/**
	 * The item last tapped in either grid. Both click handlers and toSaveRoom share it, and it
	 * stays null until the first tap.
	 */
	RoomInfo curSelectedRoom;

	@Override
	public void initView() {

		setContentView(R.layout.add_room);
		handler = new MyHandler();
		roomNameText = (EditText) findViewById(R.id.room_name_text);

		GridView gv = (GridView) findViewById(R.id.room_grid);
		topLayout = findViewById(R.id.top_rlayout);
		mlist = new ArrayList<RoomInfo>();
		// The presets differ only in display name and icon name.
		mlist.add(new RoomInfo("客厅", "ic_parlor", String.valueOf(0), 0, 0L, application.dev_key));
		mlist.add(new RoomInfo("卧室", "ic_bedroom", String.valueOf(0), 0, 0L, application.dev_key));
		mlist.add(new RoomInfo("厨房", "ic_kitchen", String.valueOf(0), 0, 0L, application.dev_key));
		mlist.add(new RoomInfo("书房", "ic_study", String.valueOf(0), 0, 0L, application.dev_key));
		mlist.add(new RoomInfo("卫生间", "ic_wc", String.valueOf(0), 0, 0L, application.dev_key));
		mlist.add(new RoomInfo("洗衣房", "ic_wash", String.valueOf(0), 0, 0L, application.dev_key));
		mlist.add(new RoomInfo("阳台", "ic_balcony", String.valueOf(0), 0, 0L, application.dev_key));
		mlist.add(new RoomInfo("储物间", "ic_storage", String.valueOf(0), 0, 0L, application.dev_key));
		mAdapter = new AddRoomAdapter(ctx, mlist);
		gv.setAdapter(mAdapter);
		gv.setOnItemClickListener(this);


		GridView customeGv = (GridView) findViewById(R.id.custom_room_grid);
		mCustomList = new ArrayList<RoomInfo>();

		// The four custom slots share one placeholder name and differ only by icon, so the user is
		// expected to type the real name into the field.
		mCustomList.add(new RoomInfo("自定义", "ic_room_custom_01", String.valueOf(0), 0, 0L, application.dev_key));
		mCustomList.add(new RoomInfo("自定义", "ic_room_custom_02", String.valueOf(0), 0, 0L, application.dev_key));
		mCustomList.add(new RoomInfo("自定义", "ic_room_custom_03", String.valueOf(0), 0, 0L, application.dev_key));
		mCustomList.add(new RoomInfo("自定义", "ic_room_custom_04", String.valueOf(0), 0, 0L, application.dev_key));
		mCustomAdapter = new AddRoomAdapter(ctx, mCustomList);
		customeGv.setAdapter(mCustomAdapter);
		customeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				RoomInfo info = mCustomList.get(position);
				roomNameText.setText(info.roomName);
				// Moves the cursor to the end of the copied name, so further typing appends to it.
				roomNameText.setSelection(roomNameText.getText().toString().length());
				for (int i = 0; i < mCustomList.size(); i++) {
					RoomInfo roomInfo = mCustomList.get(i);
					if (i == position) {
						roomInfo.isChoose = true;
						curSelectedRoom = roomInfo;
					} else {
						roomInfo.isChoose = false;
					}
				}

				// Clearing the preset grid keeps a single chosen item across both grids. Both
				// adapters are then refreshed to redraw the marks.
				for(RoomInfo roomInfo:mlist){
					roomInfo.isChoose = false;
				}

				mCustomAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();
			}
		});


		// Typing a special room name toggles the debug mode
		roomNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The whole field text is compared, so the switch fires only when the field holds
				// exactly one keyword. The value is stored as an int under "is_debug": 1 for on, 0
				// for off.
				if ("..debug1".equals(roomNameText.getText().toString())) {
					SystemPreference.setInt(AddRoomActivity.this, "is_debug", 1);
					showRightPopToast(topLayout, "开启调试模式", Color.GREEN);

				} else if("..debug0".equals(roomNameText.getText().toString())) {
					SystemPreference.setInt(AddRoomActivity.this, "is_debug", 0);
					showRightPopToast(topLayout, "关闭调试模式", Color.GREEN);
				}
			}
		});

	}

	@Override
	public void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("roomIrIndexList")) {
			roomIrIndexList = bundle.getStringArrayList("roomIrIndexList");
		}
	}



	public void toSaveRoom(View view) {

		// Stays false when no grid item has been tapped, which leads to the "select a room" toast
		// at the end.
		boolean isSaved = false;
		if (curSelectedRoom != null) {

			boolean isFulled = true;
			// Take the first free IR index between 0 and 27
			for (int i = 0; i <= 27; i++) {
				// For example, with "0" and "1" in the list, index "2" is taken. A null list
				// always yields "0".
				if (roomIrIndexList == null || !roomIrIndexList.contains(String.valueOf(i))) {
					isFulled = false;
					curSelectedRoom.roomIrIndex = String.valueOf(i);
					break;
				}
			}

			// All 28 indexes, 0 through 27, are in use, so nothing is saved.
			if (isFulled) {
				AddRoomActivity.this.showRightPopToast(topLayout, "房间数量达到上限", Color.GREEN);
				return;
			}

			Logg.e("SPOON", curSelectedRoom.roomName + " : " + curSelectedRoom.roomIrIndex);

			curSelectedRoom.isChoose = false;
			// The typed text, not the grid label, becomes the saved room name, and it must not be
			// empty.
			String roomName = roomNameText.getText().toString();
			if (StringUtils.isEmpty(roomName)) {
				showRightPopToast(topLayout, "请输入房间名称", Color.GREEN);
				return;
			}
			curSelectedRoom.roomName = roomName;
			// The room is written to the database before the success dialog appears, so every
			// dialog exit deals with an already saved room.
			DBManager.getInstance().addRoom(curSelectedRoom);
			isSaved = true;

		}
		if(isSaved){
			showAddSuccessDialog(curSelectedRoom);
		}else{
			showRightPopToast(topLayout, "请选择房间", Color.GREEN);
		}

	}

	public void back(View view) {
		onBackPressed();
	}

	/**
	 * Returns the first chosen preset under "add_room". The custom grid is not searched, and when
	 * no preset is chosen the result carries an empty bundle.
	 */
	public void confirm(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		for (RoomInfo info : mlist) {
			if (info.isChoose) {
				bundle.putSerializable("add_room", info);
				System.out.println(info.roomName);
				break;
			}

		}
		intent.putExtras(bundle);
		setResult(RESULT_CODE, intent);
		finish();

	}

	public void cancel(View view) {
		finish();
	}

	class MyHandler extends CommonHandler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		RoomInfo info = mlist.get(position);
		roomNameText.setText(info.roomName);
		roomNameText.setSelection(roomNameText.getText().toString().length());
		for (int i = 0; i < mlist.size(); i++) {

			RoomInfo roomInfo = mlist.get(i);
			if (i == position) {
				roomInfo.isChoose = true;
				curSelectedRoom = roomInfo;
			} else {
				roomInfo.isChoose = false;
			}

		}

		for(RoomInfo roomInfo:mCustomList){
			roomInfo.isChoose = false;
		}


		mAdapter.notifyDataSetChanged();
		mCustomAdapter.notifyDataSetChanged();

	}

	/**
	 * The dialog is 80% of the stored "screenWidth" value wide (1080 gives 864) and 200
	 * dip-derived units high. Its three exits each pass the saved room on: the cancel button and
	 * cancelling the dialog return it to the caller, and the confirm button forwards it to
	 * AddDevActivity.
	 */
	private void showAddSuccessDialog(final RoomInfo addRoom) {
		View view = LayoutInflater.from(this).inflate(R.layout.com_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);
		titleText.setText("添加成功");
		tipText.setText("房间添加成功，请添加设备");
		final Dialog dialog = CommonUtil.showDialog(this, view, (int) (SystemPreference.getInt(this, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200));

		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Returns the saved room to the caller under "add_room" and closes this screen.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("add_room", addRoom);
				intent.putExtras(bundle);
				setResult(RESULT_CODE, intent);
				finish();

			}
		});

		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Broadcasts the new room under this action before moving on, so any receivers
				// registered for it learn of the room.
				intent.setAction("com.elneria.tfzniot.ui.addroom");
				bundle.putSerializable("add_room", addRoom);
				intent.putExtras(bundle);
				sendBroadcast(intent);

				// Extras for AddDevActivity: the room under "room", isHaveZJT set to false, and
				// ADD_ROOM_TAG under "tag".
				Bundle data = new Bundle();
				data.putSerializable("room", addRoom);
				data.putBoolean("isHaveZJT", false);
				data.putInt("tag", ADD_ROOM_TAG);
				jumpToPage(AddDevActivity.class, data, true);
			}
		});

		// Cancelling the dialog returns the same result as the cancel button. The button itself
		// calls dismiss, which does not run this listener, so the result is set only once.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("add_room", addRoom);
				intent.putExtras(bundle);
				setResult(RESULT_CODE, intent);
				finish();
			}
		});

	}

}
