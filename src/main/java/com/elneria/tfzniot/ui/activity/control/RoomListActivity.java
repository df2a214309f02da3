/*
 * Shows the controller's rooms as a two-column grid, attaches each room's sensor devices from the
 * local database, and keeps their readings and presence states current from controller replies.
 * initView builds the list, adapter and connect button, and initData loads the rooms and registers
 * a broadcast receiver. onResume hooks the running ControlService: each raw hex reply is checked,
 * decrypted and parsed into shared application maps, and then a handler message is sent. MyHandler
 * copies values from those maps into each room's DevInfo objects and refreshes the adapter, all on
 * the handler's thread. Room edits (rename, IR channel, delete) go through dialogs that update the
 * in-memory list and the database together, and new rooms arrive either as an activity result or
 * as a broadcast.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.os.Build;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.Hcho;
import com.elneria.tfzniot.models.LightSence;
import com.elneria.tfzniot.models.PM25;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.TempHum;
import com.elneria.tfzniot.models.Voc;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.adapter.RoomAdapter;
import com.elneria.tfzniot.ui.widget.BonyConnBtn;
import com.elneria.tfzniot.ui.widget.SpacesItemDecoration;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;

/**
 * 房间列表
 */
public class RoomListActivity extends BaseActivity {
    /**
     * Request code used to start AddRoomActivity; onActivityResult only accepts a new room when
     * this code comes back.
     */
    private static final int ADD_ROOM_REQUEST_CODE = 16;

    /**
     * Broadcast actions handled by RoomReceiver: ADD_ROOM appends the room in the "add_room"
     * extra, UPDATE_ROOM reloads every room from the database, and ADD_REMOVE_DEV refills each
     * room's sensor devices.
     */
    public static final String ADD_ROOM = "com.elneria.tfzniot.ui.addroom";
    public static final String UPDATE_ROOM = "com.elneria.tfzniot.ui.updateroom";
    public static final String ADD_REMOVE_DEV = "com.elneria.tfzniot.ui.addremoveroom";

    /**
     * Handler message codes: ON_LIGHT_STATUS_CHANGED refreshes body sensor presence,
     * HIGH_VERSION_QUERY_STATUS_REQ applies a full status reply, QUERY_SENSOR applies a pm2.5 and
     * light reply, and QUERY_HCHO applies one formaldehyde reading.
     */
    public static final int ON_LIGHT_STATUS_CHANGED = 1008;
    public static final int HIGH_VERSION_QUERY_STATUS_REQ = 1009;
    public static final int QUERY_SENSOR = 1016;
    public static final int QUERY_HCHO = 1012;

    /**
     * Backing list shared by reference with the adapter and the item decoration, so it is only
     * changed in place and each change is followed by notifyDataSetChanged.
     */
    ArrayList<RoomInfo> mRoomInfos;

    View mEmptyView = null;
    RecyclerView mRecyclerView = null;

    RoomAdapter mAdapter;

    RoomReceiver roomReceiver;
    TempHum th;

    @Override
    public void initView() {
        setContentView(R.layout.room);
        // The handler has to exist before the adapter, because the adapter receives it in its
        // constructor.
        handler = new MyHandler();
        mRecyclerView = (RecyclerView) findViewById(R.id.room_list);
        mRoomInfos = new ArrayList<RoomInfo>();
        mAdapter = new RoomAdapter(ctx, mRoomInfos, handler);
        // A staggered grid with two vertical columns, so cards of different heights pack without
        // gaps.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration gets 5dp of spacing converted to pixels, plus the same list object, so it
        // sees the current items.
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(ctx, 5), mRoomInfos);
        mRecyclerView.addItemDecoration(decoration);
        mAdapter.setOnItemClickListener(new RoomAdapter.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // Tapping a card that is in edit mode only clears that mode and redraws; otherwise
                // the room is passed as a Serializable "room" extra to RoomDevActivity.
                if (mRoomInfos.get(position).isEdit) {
                    mRoomInfos.get(position).isEdit = false;
                    mAdapter.notifyDataSetChanged();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("room", mRoomInfos.get(position));
                    jumpToPage(RoomDevActivity.class, bundle, false);
                }
            }

            // A long press opens the edit dialog for the pressed room.
            public void onItemLongClick(View view, int position) {
                showEditDialog(mRoomInfos.get(position));
            }
        });

        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
        mEmptyView = findViewById(R.id.empty_layout);
        connectBtn = (BonyConnBtn)findViewById(R.id.bony_connect_btn);
        // The connect button delegates to the parent activity, so this screen must be hosted as a
        // child of HomeActivity for the cast to hold.
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((HomeActivity)getParent()).toConnect();
            }
        });
    }

    @Override
    public void initData() {
        // Rooms are read for the current dev_key, and each one is filled with its sensor devices
        // before it is shown, so the adapter finds them ready.
        ArrayList<RoomInfo> rooms = DBManager.getInstance().obtainRoomList(application.dev_key);
        // A null result and an empty result both show the empty view in place of the list.
        if (rooms != null && rooms.size() > 0) {
            for (RoomInfo room : rooms) {
                fillDev(room);
            }
            mRoomInfos.addAll(rooms);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADD_ROOM);
        filter.addAction(UPDATE_ROOM);
        filter.addAction(ADD_REMOVE_DEV);
        roomReceiver = new RoomReceiver();
        // From API 33 a context-registered receiver takes an export flag; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(roomReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(roomReceiver, filter);
        }
    }

    /**
     * For each sensor type, looks up the room's device by that type with the "Y" argument and
     * stores it on the room; a null result leaves that sensor absent, and the handler then skips
     * it. Runs on load, on add and on ADD_REMOVE_DEV, replacing the DevInfo objects and therefore
     * any readings stored on the earlier ones.
     */
    private void fillDev(RoomInfo room) {
        // 获取传感器数据
        room.thDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_GanYing", "Y");
        // The temperature/humidity slot prefers a dev_GanYing device and falls back to
        // dev_WXWenShiDu only when the room has none.
        if (room.thDevInfo == null) {
            room.thDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_WXWenShiDu", "Y");
        }
        room.hcDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_JiaQuan", "Y");
        room.pm25DevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_pm2.5", "Y");
        room.lsDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_guanggan", "Y");
        room.vocDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_voc", "Y");
        room.bodySensorDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_BodyInduction", "Y");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything in this branch needs the running service; without it the connect button shows
        // the failed state and no query is sent.
        if (ControlService.instance != null) {
            // The callback receives each raw reply as a hex string and turns it into a handler
            // message; a null reply, an unknown type or a CRC mismatch sends message 0, which
            // closes the progress dialog.
            ControlService.instance.initData(handler, new ControlService.LightStatusCallBack() {
                @Override
                public void onLightStatusChanged(String aliveRecstrCall) {
                    if (aliveRecstrCall != null) {
                        // Hex chars 10-11 hold the packet type: "83" and "85" are parsed as a full
                        // status reply, and "c1" is checked further for "c109".
                        String packetTrue = aliveRecstrCall.substring(10, 12);
                        if (packetTrue.equalsIgnoreCase("83") || packetTrue.equalsIgnoreCase("85")) {
                            // Hex chars 32-35 give the payload length in bytes, and doubling it
                            // gives the length in hex chars. Example: "0010" is 16 bytes, so the
                            // payload spans chars 36-67 and the CRC spans chars 68-71.
                            int len = Integer.parseInt(aliveRecstrCall.substring(32, 36), 16);
                            int buchang = len * 2;
                            String crcValue = aliveRecstrCall.substring(36 + buchang, 36 + buchang + 4);
                            // The CRC covers everything from the packet type through the end of
                            // the payload; the reply is used only if its four CRC hex chars match
                            // the hex of zk.getcrc over those bytes, ignoring case.
                            String crcStr = aliveRecstrCall.substring(10, 36 + buchang);
                            byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                            String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                            if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                                // Only the payload is decrypted, using the key held by the
                                // application instance.
                                String mingStr = aliveRecstrCall.substring(36, 36 + buchang);
                                Logg.e("BaseActivity", "mingStr = " + mingStr);
                                byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, BoniApplication.getInstance().getDamKey());
                                Logg.e("BaseActivity", " bytesToHexString :: " + BoniApplication.bytesToHexString(d));

                                String hexString = BoniApplication.bytesToHexString(d);
                                // The whole decrypted payload goes to the light/device parser,
                                // while hex chars 64-319 (bytes 32 to 159) go to the sensor
                                // parser; both fill shared application maps that MyHandler reads
                                // later.
                                BoniApplication.getInstance().pararHighVersionLightResultWithdata(d);
                                BoniApplication.getInstance().pararHighVersionSensorResult(hexString.substring(64, 320));
                                // Sending a message instead of touching views here moves the list
                                // update onto the handler's thread.
                                handler.sendEmptyMessage(HIGH_VERSION_QUERY_STATUS_REQ);
                            }else{
                                handler.sendEmptyMessage(0);
                            }
                        } else if (packetTrue.equalsIgnoreCase("c1")) {
                            // For "c1" the type is widened to four hex chars (10-13) and only
                            // "c109" is handled; any other "c1" type sends no message at all.
                            packetTrue = aliveRecstrCall.substring(10, 14);
                            if ("c109".equals(packetTrue)) {
                                // Length, CRC and decryption work exactly as in the "83"/"85"
                                // branch above.
                                int len = Integer.parseInt(aliveRecstrCall.substring(32, 36), 16);
                                int buchang = len * 2;
                                String crcValue = aliveRecstrCall.substring(36 + buchang, 36 + buchang + 4);
                                String crcStr = aliveRecstrCall.substring(10, 36 + buchang);
                                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                                    String mingStr = aliveRecstrCall.substring(36, 36 + buchang);
                                    Logg.e("BaseActivity", "mingStr = " + mingStr);
                                    byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, BoniApplication.getInstance().getDamKey());
                                    Logg.e("BaseActivity", " bytesToHexString :: " + BoniApplication.bytesToHexString(d));

                                    String hexString = BoniApplication.bytesToHexString(d);
                                    Logg.d("BaseActivity", "hexString.length =" + hexString.length());
                                    // A sensor reply is accepted only when the decrypted payload
                                    // is exactly 192 hex chars (96 bytes); any other length sends
                                    // no message, so the progress dialog is not closed by this
                                    // reply.
                                    if (!StringUtils.isEmpty(hexString) && hexString.length() == 192) {
                                        BoniApplication.getInstance().pararSensorResult(hexString);
                                        handler.sendEmptyMessage(QUERY_SENSOR);
                                    }
                                }else{
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }else{
                            handler.sendEmptyMessage(0);
                        }

                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }
            }, new ControlService.StudyCallBack() {
                // Study results are ignored on this screen.
                @Override
                public void onStudyFinish(String recstrCall, DevInfo studyDev, int controlType) {

                }
            });

            // Device counts are reread on every resume, so changes made while another screen was
            // in front appear on the cards.
            for (RoomInfo rInfo : mRoomInfos) {
                rInfo.roomDevCount = DBManager.getInstance().qryRoomDevCountById(rInfo.roomId);
            }

            mAdapter.notifyDataSetChanged();
            // The connect button is updated only once the key has been obtained: the icon depends
            // on whether connectType is 4098, and security mode shows "安防模式" as the status text.
            if (application.isGettedDamKey) {
                if (Constants.getInstance().connectType == 4098) {
                    connectBtn.setIcon(R.drawable.connect_sucess);
                } else {
                    connectBtn.setIcon(R.drawable.inner_connect_sucess);
                }
                if (application.isSecur) {
                    connectBtn.setStatus("安防模式", Color.parseColor("#666666"));
                } else {
                    connectBtn.setStatus("", Color.parseColor("#666666"));
                }
            }

            // The status query is posted to the handler instead of running inline, so it starts
            // after onResume returns, and it is given HIGH_VERSION_QUERY_STATUS_REQ as its message
            // code. A connectType of 4098 selects the net host and remote port; any other value
            // selects the plain host and remote port.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (Constants.getInstance().connectType == 4098) {
                        ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ, application.netHost, application.netRemoteport, application.hostport, zk);
                    } else {
                        ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ, application.host, application.remoteport, application.hostport, zk);
                    }
                }
            });
        } else {
            // Without the service the status text is cleared as well, so a leftover security mode
            // label is not shown.
            connectBtn.setIcon(R.drawable.connect_failed);
            connectBtn.setStatus("", Color.parseColor("#666666"));
        }
    }

    public void toAddRoom(View view) {
        // Collects the IR index of every listed room, in list order, so AddRoomActivity receives
        // the indexes already in use.
        ArrayList<String> roomIrIndexList = new ArrayList<>();
        for (RoomInfo roomInfo : mRoomInfos) {
            roomIrIndexList.add(roomInfo.roomIrIndex);
            Logg.e("SPOON", roomInfo.roomName+" : "+roomInfo.roomIrIndex);
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("roomIrIndexList", roomIrIndexList);
        jumpToPage(AddRoomActivity.class, bundle, true, ADD_ROOM_REQUEST_CODE, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADD_ROOM_REQUEST_CODE:
                // Only result code 10001 with an "add_room" extra adds a room; a cancel or any
                // other code leaves the list unchanged.
                if (resultCode == 10001 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("add_room")) {
                        RoomInfo roomInfo = (RoomInfo) bundle.getSerializable("add_room");
                        // The new room gets its sensor devices before it is appended, and the
                        // empty view is hidden because the list now has at least one item.
                        fillDev(roomInfo);
                        mRoomInfos.add(roomInfo);
                        mAdapter.notifyDataSetChanged();

                        mEmptyView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 显示编辑对话框
     */
    private void showEditDialog(final RoomInfo room) {
        // Each button closes this dialog before opening the next one, because the shared dialog
        // field holds one dialog at a time and the next method overwrites it.
        View view = LayoutInflater.from(this).inflate(R.layout.room_edit_dialog, null);

        // 修改房间名称
        Button editNameBtn = (Button) view.findViewById(R.id.edit_name_btn);
        editNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                showModifyNameDialog(room);
            }
        });

        // 更改红外通道
        Button portBtn = (Button) view.findViewById(R.id.change_port_btn);
        portBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                showModifyNumDialog(room);
            }
        });

        // 删除房间
        Button delBtn = (Button) view.findViewById(R.id.del_btn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                showDelConfirmDialog(room);
            }
        });

        // 关闭
        ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        dialog = new Dialog(this, R.style.dialog);
        // The width is 80% of the saved screenWidth preference, and outside taps do not cancel, so
        // the close button is the way out.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 删除房间确认对话框
     */
    private void showDelConfirmDialog(final RoomInfo room) {
        // Reuses the password dialog layout: the typed text must match the controller's password
        // before the room is deleted.
        View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tip);
        final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);
        titleText.setText("删除该房间");
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty dev_key the confirm button does nothing and the dialog stays open.
                if (!StringUtils.isEmpty(application.dev_key)) {
                    try {
                        // Passwords are compared in Des3-encoded form, and an empty stored
                        // password is replaced by an encoded built-in default before the
                        // comparison.
                        ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                        String pwd = zkInfo.zkPwd;
                        if (StringUtils.isEmpty(pwd)) {
                            pwd = Des3.encode("123456");
                        }
                        if (pwd.equals(Des3.encode(pwdEdit.getText().toString()))) {
                            closeDialog();
                            // The room is removed from the database first, then from the in-memory
                            // list and the adapter; when the last room goes, the empty view
                            // replaces the list.
                            DBManager.getInstance().delRoom(room);
                            mRoomInfos.remove(room);
                            mAdapter.notifyDataSetChanged();
                            if (mRoomInfos.isEmpty()) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // A wrong password keeps the dialog open so the user can retry.
                            CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
                        }
                    } catch (Exception e) {
                        Logg.e("RoomListActivity", "del room error: " + e);
                        CommonUtil.showToast(ctx, "删除房间失败", Color.GREEN);
                    }
                }
            }
        });

        dialog = new Dialog(this, R.style.dialog);
        // Unlike the edit dialog, the height is fixed at 200dp converted to pixels.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Rename dialog: blank or whitespace-only input is ignored and leaves the dialog open;
     * otherwise the trimmed name is shown at once and then saved with updateRoomName.
     */
    private void showModifyNameDialog(final RoomInfo room) {
        View view = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tip);
        final TextView nameEdit = (TextView) view.findViewById(R.id.name_edit);
        titleText.setText("修改该房间名称");
        tipText.setText("请输入房间名称");
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    closeDialog();

                    room.roomName = nameEdit.getText().toString().trim();
                    mAdapter.notifyDataSetChanged();
                    DBManager.getInstance().updateRoomName(room);
                }
            }
        });

        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same layout and flow as the rename dialog, but it edits roomIrIndex, which toAddRoom later
     * reports as an index in use, and saves it with updateRoomNum.
     */
    private void showModifyNumDialog(final RoomInfo room) {
        View view = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tip);
        final TextView nameEdit = (TextView) view.findViewById(R.id.name_edit);
        titleText.setText("修改该房间端口");
        tipText.setText("请输入房间端口");
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input returns early, so the dialog stays open and nothing is saved.
                if (StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    return;
                }
                closeDialog();

                room.roomIrIndex = nameEdit.getText().toString().trim();
                mAdapter.notifyDataSetChanged();
                DBManager.getInstance().updateRoomNum(room);
            }
        });

        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the base class exit confirmation instead of finishing this child
        // screen directly.
        confirmExit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Depends on the registration in initData; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(roomReceiver);
    }

    /**
     * Runs on the main thread, so it changes the list and the views directly, repeating the
     * activity's own load and add logic.
     */
    protected class RoomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ADD_ROOM)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("add_room")) {
                    RoomInfo roomInfo = (RoomInfo) bundle.getSerializable("add_room");
                    fillDev(roomInfo);
                    mRoomInfos.add(roomInfo);
                    mAdapter.notifyDataSetChanged();

                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            } else if (action.equals(UPDATE_ROOM)) {
                // The reload clears the list in place and refills it, attaching sensors so the
                // cards match the database.
                ArrayList<RoomInfo> rooms = DBManager.getInstance().obtainRoomList(application.dev_key);
                mRoomInfos.clear();
                if (rooms != null && rooms.size() > 0) {
                    for (RoomInfo room : rooms) {
                        fillDev(room);
                    }
                    mRoomInfos.addAll(rooms);
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else if (ADD_REMOVE_DEV.equals(action)) {
                // 添加或删除了传感器等设备,就重新获取一下设备列表
                for (RoomInfo room : mRoomInfos) {
                    fillDev(room);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every case runs on the handler's thread and reads the shared application maps filled by the
     * service callback; the cases that change rooms end with notifyDataSetChanged so the cards
     * redraw.
     */
    class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            switch (msg.what) {
                case 0:
                    // Sent by the callback for null, unknown or CRC-failing replies.
                    closeMyProgressDialog();
                    break;
                case 9001:
                    // Reads temperature/humidity from temphumDevStorageMap, keyed by the parsed
                    // storage index; a device whose study status is "N" is skipped.
                    for (RoomInfo rInfo : mRoomInfos) {
                        if (rInfo.thDevInfo != null && !"N".equals(rInfo.thDevInfo.deviceStudyStatus)) {
                            int deviceStorageIndex = Integer.parseInt(rInfo.thDevInfo.deviceStorageIndex);
                            if (application.temphumDevStorageMap.containsKey(deviceStorageIndex)) {
                                String tempHum = application.temphumDevStorageMap.get(deviceStorageIndex);
                                TempHum th = new TempHum();
                                // The first four hex chars of the entry are temperature and the
                                // next four are humidity, both in tenths. Example: "00FA0258"
                                // gives 250 and 600, shown as 25.0 and 60.0.
                                th.temp = tempHum.substring(0, 4);
                                th.hum = tempHum.substring(4, 8);
                                // 转换温度
                                int temp = Integer.parseInt(th.temp, 16);
                                int hum = Integer.parseInt(th.hum, 16);
                                // Values above 32768 become negative: "8064" is 32868, so 32768 -
                                // 32868 = -100, which is shown as -10.0.
                                if (temp > 32768) {
                                    temp = 32768 - temp;
                                }
                                double dtemp = temp / 10.0;
                                double dhum = hum / 10.0;
                                th.temp = String.valueOf(dtemp);
                                th.hum = String.valueOf(dhum);
                                rInfo.thDevInfo.th = new TempHum(th.temp, th.hum);
                            }
                        }
                    }
                    // There is no break here, so 9001 falls through into the
                    // ON_LIGHT_STATUS_CHANGED case and also refreshes body sensor presence.
                    mAdapter.notifyDataSetChanged();
                case ON_LIGHT_STATUS_CHANGED:
                    // Presence comes from devStorageRouIndexMap, which maps a storage index to a
                    // map from route index to status. A status of 1 sets hasHuman to 1 and any
                    // other status sets it to 0; a room whose index is missing from either map
                    // keeps its previous value.
                    for (RoomInfo info : mRoomInfos) {
                        if (info.bodySensorDevInfo != null && !StringUtils.isEmpty(info.bodySensorDevInfo.deviceStorageIndex) && !StringUtils.isEmpty(info.bodySensorDevInfo.deviceRouteIndex)) {
                            if (application.devStorageRouIndexMap.containsKey(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex))) {
                                if (application.devStorageRouIndexMap.get(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex)).containsKey(Integer.parseInt(info.bodySensorDevInfo.deviceRouteIndex))) {
                                    int devStatus = application.devStorageRouIndexMap.get(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex)).get(Integer.parseInt(info.bodySensorDevInfo.deviceRouteIndex));
                                    if (devStatus == 1) {
                                        info.bodySensorDevInfo.hasHuman = 1;
                                    } else {
                                        info.bodySensorDevInfo.hasHuman = 0;
                                    }
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // These three codes open the rename, IR channel and delete dialogs for the
                // RoomInfo carried in msg.obj.
                case 139810: {
                    RoomInfo room = (RoomInfo) msg.obj;
                    showModifyNameDialog(room);
                    break;
                }
                case 209715: {
                    RoomInfo room = (RoomInfo) msg.obj;
                    showModifyNumDialog(room);
                    break;
                }
                case 69905: {
                    RoomInfo room = (RoomInfo) msg.obj;
                    showDelConfirmDialog(room);
                    break;
                }
                // 高版本状态查询结果
                case HIGH_VERSION_QUERY_STATUS_REQ:

                    // Applies one full status reply to each room: temperature/humidity, presence,
                    // VOC, pm2.5 and light from the shared maps, and then one formaldehyde query
                    // per room that has that sensor.
                    for (RoomInfo rInfo : mRoomInfos) {
                        if (rInfo.thDevInfo != null && !"N".equals(rInfo.thDevInfo.deviceStudyStatus)) {
                            int deviceStorageIndex = Integer.parseInt(rInfo.thDevInfo.deviceStorageIndex);
                            // Same decoding as case 9001, but it reads allSensorDevStorageMap.
                            if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                                String tempHum = application.allSensorDevStorageMap.get(deviceStorageIndex);
                                TempHum th = new TempHum();
                                th.temp = tempHum.substring(0, 4);
                                th.hum = tempHum.substring(4, 8);
                                // 转换温度
                                int temp = Integer.parseInt(th.temp, 16);
                                int hum = Integer.parseInt(th.hum, 16);
                                if (temp > 32768) {
                                    temp = 32768 - temp;
                                }
                                double dtemp = temp / 10.0;
                                double dhum = hum / 10.0;
                                th.temp = String.valueOf(dtemp);
                                th.hum = String.valueOf(dhum);
                                rInfo.thDevInfo.th = new TempHum(th.temp, th.hum);
                            }
                        }
                        // Same presence rule as ON_LIGHT_STATUS_CHANGED, applied room by room
                        // inside this loop.
                        if (rInfo.bodySensorDevInfo != null && !StringUtils.isEmpty(rInfo.bodySensorDevInfo.deviceStorageIndex) && !StringUtils.isEmpty(rInfo.bodySensorDevInfo.deviceRouteIndex)) {
                            if (application.devStorageRouIndexMap.containsKey(Integer.parseInt(rInfo.bodySensorDevInfo.deviceStorageIndex))) {
                                if (application.devStorageRouIndexMap.get(Integer.parseInt(rInfo.bodySensorDevInfo.deviceStorageIndex)).containsKey(Integer.parseInt(rInfo.bodySensorDevInfo.deviceRouteIndex))) {
                                    int devStatus = application.devStorageRouIndexMap.get(Integer.parseInt(rInfo.bodySensorDevInfo.deviceStorageIndex)).get(Integer.parseInt(rInfo.bodySensorDevInfo.deviceRouteIndex));
                                    if (devStatus == 1) {
                                        rInfo.bodySensorDevInfo.hasHuman = 1;
                                    } else {
                                        rInfo.bodySensorDevInfo.hasHuman = 0;
                                    }
                                }
                            }
                        }

                        // VOC
                        if (rInfo.vocDevInfo != null && !"N".equals(rInfo.vocDevInfo.deviceStudyStatus)) {
                            int deviceStorageIndex = Integer.parseInt(rInfo.vocDevInfo.deviceStorageIndex);
                            if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                                String voc = application.allSensorDevStorageMap.get(deviceStorageIndex);
                                // VOC needs exactly 8 hex chars, holding two big-endian 16-bit
                                // values. Example: "01F40032" gives 1*256+244 = 500 and 0*256+50 =
                                // 50.
                                if (voc.length() == 8) {
                                    int value1 = Integer.parseInt(voc.substring(0, 2), 16);
                                    int value2 = Integer.parseInt(voc.substring(2, 4), 16);
                                    int realValue1 = value1 * 256 + value2;
                                    int value3 = Integer.parseInt(voc.substring(4, 6), 16);
                                    int value4 = Integer.parseInt(voc.substring(6, 8), 16);
                                    int realValue2 = value3 * 256 + value4;
                                    rInfo.vocDevInfo.voc = new Voc(String.valueOf(realValue1), String.valueOf(realValue2));
                                }
                            }
                        }

                        // pm2.5
                        if (rInfo.pm25DevInfo != null && !"N".equals(rInfo.pm25DevInfo.deviceStudyStatus)) {
                            int deviceStorageIndex = Integer.parseInt(rInfo.pm25DevInfo.deviceStorageIndex);
                            if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                                String pm25 = application.allSensorDevStorageMap.get(deviceStorageIndex);
                                // pm2.5 uses only the first four hex chars, and the result is
                                // stored in both PM25 fields. Example: "004B0000" gives 75.
                                if (pm25.length() == 8) {
                                    int value = Integer.parseInt(pm25.substring(0, 4), 16);
                                    rInfo.pm25DevInfo.pm25 = new PM25(String.valueOf(value), String.valueOf(value));
                                }
                            }
                        }

                        // 光感器
                        if (rInfo.lsDevInfo != null && !"N".equals(rInfo.lsDevInfo.deviceStudyStatus)) {
                            int deviceStorageIndex = Integer.parseInt(rInfo.lsDevInfo.deviceStorageIndex);
                            if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                                String sensor = application.allSensorDevStorageMap.get(deviceStorageIndex);
                                // Light level is decoded the same way as pm2.5: "01200000" gives
                                // 288 for both fields.
                                if (sensor.length() == 8) {
                                    int value = Integer.parseInt(sensor.substring(0, 4), 16);
                                    rInfo.lsDevInfo.ls = new LightSence(String.valueOf(value), String.valueOf(value));
                                }
                            }
                        }

                        // 甲醛
                        if (rInfo.hcDevInfo != null && !"N".equals(rInfo.hcDevInfo.deviceStudyStatus)) {
                            // Formaldehyde is not read from the shared map. A separate query is
                            // sent with the device code and DevInfo, using QUERY_HCHO as the reply
                            // code, and the host is chosen by connectType as in onResume.
                            if (Constants.getInstance().connectType == 4098) {
                                ApiClient.innerQueryHCHO(handler, QUERY_HCHO, application.netHost, application.netRemoteport, application.hostport, zk, rInfo.hcDevInfo.deviceCode, rInfo.hcDevInfo);
                            } else {
                                ApiClient.innerQueryHCHO(handler, QUERY_HCHO, application.host, application.remoteport, application.hostport, zk, rInfo.hcDevInfo.deviceCode, rInfo.hcDevInfo);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case QUERY_HCHO: {
                    // value1 of the Hcho in msg.obj is parsed as hex, and the decimal result fills
                    // both fields of the DevInfo found under the "dev_info" extra. Example: "0023"
                    // becomes 35.
                    int value = Integer.parseInt(((Hcho) msg.obj).value1, 16);
                    ((DevInfo) msg.getData().getSerializable("dev_info")).hc = new Hcho(String.valueOf(value), String.valueOf(value));
                    mAdapter.notifyDataSetChanged();
                    break;
                }
                // Sent after a "c109" reply; only pm2.5 and light are updated, read from
                // pm25DevStorageMap and lightSensorDevStorageMap instead of the combined map.
                case QUERY_SENSOR:
                    Logg.d("BaseActivity", "QUERY_SENSOR success");
                    for (RoomInfo rInfo : mRoomInfos) {
                        // pm2.5
                        if (rInfo.pm25DevInfo != null && !"N".equals(rInfo.pm25DevInfo.deviceStudyStatus)) {
                            int deviceStorageIndex = Integer.parseInt(rInfo.pm25DevInfo.deviceStorageIndex);
                            if (application.pm25DevStorageMap.containsKey(deviceStorageIndex)) {
                                String pm25 = application.pm25DevStorageMap.get(deviceStorageIndex);
                                // The same 8-char rule and decoding as the full status case, so
                                // "004B0000" again gives 75.
                                if (pm25.length() == 8) {
                                    int value = Integer.parseInt(pm25.substring(0, 4), 16);
                                    rInfo.pm25DevInfo.pm25 = new PM25(String.valueOf(value), String.valueOf(value));
                                }
                            }
                        }

                        // 光照度
                        if (rInfo.lsDevInfo != null && !"N".equals(rInfo.lsDevInfo.deviceStudyStatus)) {
                            int deviceStorageIndex = Integer.parseInt(rInfo.lsDevInfo.deviceStorageIndex);
                            if (application.lightSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                                String sensor = application.lightSensorDevStorageMap.get(deviceStorageIndex);
                                if (sensor.length() == 8) {
                                    int value = Integer.parseInt(sensor.substring(0, 4), 16);
                                    rInfo.lsDevInfo.ls = new LightSence(String.valueOf(value), String.valueOf(value));
                                }
                            }
                        }
                    }
                    // Called once after the loop, so each reply redraws the grid a single time.
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

    }
}
