/*
 * Shows the current controller's rooms as a two-column grid and keeps each card's sensor readings
 * current. initView builds the grid over the list mRoomInfos, initData fills it from the database
 * and registers RoomReceiver, and onResume creates a ControlLogic whose light-status callback
 * checks and decrypts reply packets. The callback hands each result to MyHandler as a message
 * code, and MyHandler writes the values into each room's device objects before redrawing. Dialogs
 * for renaming a room, changing its port index and deleting it (password-checked) edit both the
 * list and the database. onPause closes the socket and clears the ControlLogic instance, which
 * onResume creates again.
 */
package com.al.elneria.ui.activity.control;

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

import com.al.elneria.BoniApplication;
import com.al.elneria.R;
import com.al.elneria.logic.ApiClient;
import com.al.elneria.models.DevInfo;
import com.al.elneria.models.LightSence;
import com.al.elneria.models.PM25;
import com.al.elneria.models.RoomInfo;
import com.al.elneria.models.TempHum;
import com.al.elneria.models.Voc;
import com.al.elneria.models.ZkInfo;
import com.al.elneria.security.v2.Des3;
import com.al.elneria.ui.activity.BaseActivity;
import com.al.elneria.ui.activity.HomeActivity;
import com.al.elneria.ui.adapter.RoomAdapter;
import com.al.elneria.ui.widget.BonyConnBtn;
import com.al.elneria.ui.widget.SpacesItemDecoration;
import com.al.elneria.utils.CommonUtil;
import com.al.elneria.utils.Constants;
import com.al.elneria.utils.DensityUtil;
import com.al.elneria.utils.Logg;
import com.al.elneria.utils.StringUtils;
import com.al.elneria.utils.SystemPreference;
import com.al.elneria.utils.db.DBManager;

import java.util.ArrayList;

public class RoomListActivity extends BaseActivity{
    
    /**
     * Shares the same mRoomInfos list with the item decoration, so every change to that list must
     * be followed by notifyDataSetChanged to take effect on screen.
     */
    RoomAdapter mAdapter;
    ArrayList<RoomInfo> mRoomInfos;
    View mEmptyView = null;
    RecyclerView mRecyclerView = null;

    
    /**
     * Only requests started with this code are handled in onActivityResult; any other code falls
     * through to the default branch and is ignored.
     */
    private static final int ADD_ROOM_REQUEST_CODE = 16; // 添加房间请求码
    
    RoomReceiver roomReceiver;
    ControlLogic control;
    /**
     * The three codes below are the message types the light-status callback and the status queries
     * send to MyHandler; code 0 only closes the progress dialog.
     */
    public static final int ON_LIGHT_STATUS_CHANGED = 1008;
    public static final int QUERY_SENSOR = 1016;
    public static final int HIGH_VERSION_QUERY_STATUS_REQ = 1009;
    TempHum th;
    /**
     * Broadcast actions that RoomReceiver registers for in initData: add one room, reload all
     * rooms, or refresh the sensor devices of the rooms already listed.
     */
    public static final String ADD_ROOM = "com.al.elneria.ui.addroom";
    public static final String UPDATE_ROOM = "com.al.elneria.ui.updateroom";
    public static final String ADD_REMOVE_DEV = "com.al.elneria.ui.addremoveroom";
    
    @Override
    public void initView() {
        setContentView(R.layout.room);
        // The handler is created before the adapter because the adapter gets it as an argument and
        // can post room edit and delete requests to it (see the MyHandler cases for those codes).
        handler = new MyHandler();

        mRecyclerView = (RecyclerView) findViewById(R.id.room_list);
        mRoomInfos = new ArrayList<RoomInfo>();
        
        mAdapter = new RoomAdapter(ctx,mRoomInfos, handler);
        // Two columns of different heights; the decoration below also gets the room list, with 5
        // dp turned into pixels for the gaps.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        SpacesItemDecoration decoration=new SpacesItemDecoration(DensityUtil.dip2px(ctx, 5),mRoomInfos);
        mRecyclerView.addItemDecoration(decoration);
        
        mAdapter.setOnItemClickListener(new RoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            	// A room in edit mode leaves edit mode on tap and is not opened; otherwise the
            	// room is passed as a serialized extra under the key "room" to RoomDevActivity.
            	if(mRoomInfos.get(position).isEdit){
            		mRoomInfos.get(position).isEdit = false;
            		mAdapter.notifyDataSetChanged();
            	}else{
            		Bundle bundle = new Bundle();
            		bundle.putSerializable("room", mRoomInfos.get(position));
            		jumpToPage(RoomDevActivity.class, bundle,false);
            	}
            }

            @Override
            public void onItemLongClick(View view, int position) {
            	// A long press opens the edit menu, which chains to the rename, port and delete
            	// dialogs.
            	showEditDialog(mRoomInfos.get(position));
            }
        });
        
        topLayout = (RelativeLayout)findViewById(R.id.top_rlayout);
        mEmptyView  = findViewById(R.id.empty_layout);
        // Clicking the connect button casts the parent activity to HomeActivity, so this screen
        // only works when it is hosted inside a HomeActivity.
        connectBtn = (BonyConnBtn) findViewById(R.id.bony_connect_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((HomeActivity)getParent()).toConnect();
            }
        });
    }

    @Override
    public void initData() {
    	// Rooms are loaded for application.dev_key; a null or empty result shows the empty view
    	// and hides the grid instead.
    	ArrayList<RoomInfo> rooms = DBManager.getInstance().obtainRoomList(application.dev_key);
    	if(rooms!=null&&rooms.size()>0){
    		for(RoomInfo room:rooms){
    			fillDev(room);
    		}
    		mRoomInfos.addAll(rooms);
    		mAdapter.notifyDataSetChanged();
    		mEmptyView.setVisibility(View.GONE);
    		mRecyclerView.setVisibility(View.VISIBLE);
    	}else{
    		mEmptyView.setVisibility(View.VISIBLE);
    		mRecyclerView.setVisibility(View.GONE);
    	}
    	
    	// The receiver registered here stays registered until onDestroy, so broadcasts are also
    	// handled while the screen is paused.
    	IntentFilter filter = new IntentFilter();
        filter.addAction(ADD_ROOM);
        filter.addAction(UPDATE_ROOM);
        filter.addAction(ADD_REMOVE_DEV);
        
        roomReceiver = new RoomReceiver();
        registerReceiver(roomReceiver, filter);
    }
    
    /**
     * Sets each sensor slot of the room from a device lookup by type in that room with flag "Y"; a
     * slot with no such device is set to null, which MyHandler skips. The temperature and humidity
     * slot takes a "dev_GanYing" device first and falls back to "dev_WXWenShiDu".
     */
    private void fillDev(RoomInfo room){
    	room.thDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_GanYing","Y");
		if(room.thDevInfo == null){
    		room.thDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_WXWenShiDu","Y");
    	}
    	room.hcDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_JiaQuan","Y");
    	room.pm25DevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_pm2.5","Y");
    	room.lsDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_guanggan","Y");
        room.vocDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_voc","Y");
        room.bodySensorDevInfo = DBManager.getInstance().qryDevByTypeInRoom(room.roomId, "dev_BodyInduction","Y");
    }

    /**
     * Reads a reply packet given as a hex string: chars 32 to 36 hold the body length in bytes,
     * the body starts at char 36, and a 4-char CRC follows it. For example "0010" gives 16 bytes,
     * so the packet needs at least 36 + 32 + 4 = 72 chars. Returns -1 if the string is shorter
     * than 36 chars, if the length field is not hex, if it is negative, or if the body plus CRC
     * would run past the end.
     */
    private static int packetBodyLength(String packet) {
        if (packet.length() < 36) {
            return -1;
        }
        int len;
        try {
            len = Integer.parseInt(packet.substring(32, 36), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
        if (len < 0 || 36 + len * 2 + 4 > packet.length()) {
            return -1;
        }
        return len;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The static instance is cleared first so getInstance builds a new object with the
        // callbacks given here instead of returning an older one; onPause clears it again.
        ControlLogic.instance = null;
        control  = ControlLogic.getInstance(this, new RoomDevActivity.LightStatusCallBack() {
            
            @Override
            public void onLightStatusChanged(String recstrCall) {
                
                //操作灯
                if (recstrCall != null && recstrCall.length() >= 36) {
                    // Replies are dispatched on the byte at chars 10 to 12: "83" is a light (and,
                    // on versionCode above 1, sensor) status reply, "c1" followed by "09" is a
                    // sensor reply, and anything else or a string under 36 chars only sends
                    // message 0.
                    String packetTrue = recstrCall.substring(10, 12);//回包类型，判断是否是正确的回包
                    if (packetTrue.equalsIgnoreCase("83")) {

                        // A bad length sends message 0 and stops here, before any substring below
                        // could run past the end of the packet.
                        int len = packetBodyLength(recstrCall);
                        if (len < 0) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        int buchang = len * 2;//取出长度

                        // The CRC is computed over chars 10 up to the end of the body and
                        // compared, ignoring case, with the 4 chars that follow the body. For a
                        // 16-byte body that means chars 10 to 68, with the CRC at chars 68 to 72.
                        String crcValue = recstrCall.substring(buchang + 36, buchang + 36 + 4);
                        String crcStr = recstrCall.substring(10, buchang + 36);
//                      需要校验的cmd内容：4字节头、1字节总指令数+命令、1字节命令分类、1字节命令长度、n字节命令内容。
                        byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                        String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            //校验通过
                            String mingStr = recstrCall.substring(36, buchang + 36);//解密的内容
                            Logg.e("BaseActivity", "mingStr = " + mingStr);
                            byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, BoniApplication.getInstance().getDamKey());
                            Logg.e("BaseActivity", " bytesToHexString :: " + BoniApplication.bytesToHexString(d));
                            String hexString = BoniApplication.bytesToHexString(d);
                            
                            // The minimum length of the decrypted hex is 320 chars when
                            // versionCode is above 1 and 118 chars otherwise, because the
                            // substrings taken below reach exactly those offsets.
                            if(StringUtils.isEmpty(hexString) || hexString.length() < (application.versionCode > 1 ? 320 : 118)){
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            if(application.versionCode > 1){
                            	// The high-version path gives the full decrypted bytes to the
                            	// light parser and chars 64 to 320 to the sensor parser, then one
                            	// HIGH_VERSION_QUERY_STATUS_REQ message updates temperature,
                            	// humidity, body, VOC, PM2.5 and light-sensor values together.
                            	BoniApplication.getInstance().pararHighVersionLightResultWithdata(d);

                                BoniApplication.getInstance().pararHighVersionSensorResult(hexString.substring(64, 320));//具体长度为256，但是最后可能会附带随机的字串。
                            	handler.sendEmptyMessage(HIGH_VERSION_QUERY_STATUS_REQ);
                            }else{
                            	
                            	int subIndex = hexString.length();
                                // The low-version light data is joined from chars 0 to 48 and 112
                                // to 118, which gives 54 hex chars (27 bytes), and the chars in
                                // between are skipped.
                                String start = hexString.substring(0, 48);
                                String last = hexString.substring(112, 118);
                                Logg.e("BaseActivity", start + "   , " + last);
                                
                                BoniApplication.getInstance().pararLightResultWithdata(BoniApplication.hexStringToBytes(start + last));
                                
                                handler.sendEmptyMessage(ON_LIGHT_STATUS_CHANGED);
                            }

                        } else {
                            //校验失败
                            handler.sendEmptyMessage(0);
                        }

                    } else if(packetTrue.equalsIgnoreCase("c1")){
                    	packetTrue = recstrCall.substring(10, 14);
                    	if("c109".equals(packetTrue)){
                    		
                            // Same framing and CRC check as the "83" branch above.
                            int len = packetBodyLength(recstrCall);
                            if (len < 0) {
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            int buchang = len * 2;//取出长度

                            String crcValue = recstrCall.substring(buchang + 36, buchang + 36 + 4);
                            String crcStr = recstrCall.substring(10, buchang + 36);
//                          需要校验的cmd内容：4字节头、1字节总指令数+命令、1字节命令分类、1字节命令长度、n字节命令内容。
                            byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                            String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                            if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                                //校验通过
                                String mingStr = recstrCall.substring(36, buchang + 36);//解密的内容
                                Logg.e("BaseActivity", "mingStr = " + mingStr);
                                byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, BoniApplication.getInstance().getDamKey());
                                Logg.e("BaseActivity", " bytesToHexString :: " + BoniApplication.bytesToHexString(d));
                                String hexString = BoniApplication.bytesToHexString(d);
                                Logg.d("BaseActivity","hexString.length ="+hexString.length());
                                
                                // Only a decrypted body of exactly 192 hex chars (96 bytes) is
                                // parsed; any other length sends no message at all, not even
                                // message 0.
                                if(!StringUtils.isEmpty(hexString)&&hexString.length() == 192){
                                	BoniApplication.getInstance().pararSensorResult(hexString);
                                	handler.sendEmptyMessage(QUERY_SENSOR);
                                }
                            }else{
                                //校验失败
                                handler.sendEmptyMessage(0);
                            }
                    	}
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                }else{
                    handler.sendEmptyMessage(0);
                }
                
            }
        }, new RoomDevActivity.StudyCallBack() {
            
            @Override
            public void onStudyFinish(String recstrCall, DevInfo dInfo,int opt) {
                
            }
        });
    	
    	// Device counts are read again from the database on every resume, so devices added on
    	// another screen show up when the user returns.
    	for(RoomInfo rInfo : mRoomInfos){
    		rInfo.roomDevCount = DBManager.getInstance().qryRoomDevCountById(rInfo.roomId);
    	}
    	
    	mAdapter.notifyDataSetChanged();
    	
    	if(application.isGettedDamKey){
	        // Connect type 4098 means the external connection: it selects the external-connection
	        // icon here and netHost/netRemoteport for the queries below, while any other value
	        // uses host/remoteport.
	        if(Constants.getInstance().connectType == 4098  ){//外网连接
	            connectBtn.setIcon(R.drawable.connect_sucess);
	        }else{
	            connectBtn.setIcon(R.drawable.inner_connect_sucess);
	        }
	        if(application.isSecur){
	            connectBtn.setStatus("安防模式", Color.parseColor("#666666"));
	        }else{
	            connectBtn.setStatus("", Color.parseColor("#666666"));
	        }
	        
	        // The listener is started in onResume itself, while the queries are posted to the
	        // handler and so only run after onResume returns, with the listener already in place
	        // to receive their replies.
	        control.lightStatusListener();
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Controllers with versionCode above 1 get a single combined status query;
					// older ones get a light query with code 9001 and, 200 ms later, a separate
					// sensor query with QUERY_SENSOR.
					if(application.versionCode > 1){
						if(Constants.getInstance().connectType == 4098  ){//外网连接
							ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ,
									application.netHost,application.netRemoteport,
									application.hostport, zk);
				        }else{
				        	ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ,
				    			application.host,application.remoteport,
				    			application.hostport, zk);
				        }
					}else{
						if(Constants.getInstance().connectType == 4098  ){//外网连接
							ApiClient.innerQueryLightStatus(handler, 9001,
									application.netHost,application.netRemoteport,
									application.hostport, zk);
				        }else{
				        	ApiClient.innerQueryLightStatus(handler, 9001,
					    			application.host,application.remoteport,
					    			application.hostport, zk);
				        }
						
						// The 200 ms delay keeps the sensor query from being sent at the same
						// moment as the light query.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(Constants.getInstance().connectType == 4098  ){//外网连接
									ApiClient.innerQuerySensorStatus(handler, QUERY_SENSOR,
											application.netHost,application.netRemoteport,
											application.hostport, zk);
								}else{
									ApiClient.innerQuerySensorStatus(handler, QUERY_SENSOR,
											application.host,application.remoteport,
											application.hostport, zk);
								}
							}
						}, 200);
						
					}
				}
			});
    	}else{
    		// Without the key no listener is started and no query is sent, so the cards keep
    		// whatever values they already had.
    		connectBtn.setIcon(R.drawable.connect_failed);
    		connectBtn.setStatus("", Color.parseColor("#666666"));

    	}

    }
    
    /**
     * Takes a View so it can be set as a click handler; it sends the roomIrIndex of each listed
     * room to AddRoomActivity and waits for the result under ADD_ROOM_REQUEST_CODE.
     */
    public void toAddRoom(View view){
    	ArrayList<String> roomIrIndexList = new ArrayList<String>();
    	for(RoomInfo roomInfo : mRoomInfos){
	    	roomIrIndexList.add(roomInfo.roomIrIndex);
	    	Logg.e("SPOON", roomInfo.roomName + " : " + roomInfo.roomIrIndex);
    	}
    	
    	Bundle bundle = new Bundle();
    	bundle.putStringArrayList("roomIrIndexList", roomIrIndexList);
    	jumpToPage(AddRoomActivity.class,bundle,true,ADD_ROOM_REQUEST_CODE,false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
		case ADD_ROOM_REQUEST_CODE:
			// A new room is appended only when the result code is 10001 and the extras hold
			// "add_room"; it goes through fillDev first so its sensor slots are set, just as in
			// the ADD_ROOM broadcast branch.
			if(resultCode == 10001&&data!=null){
				Bundle bundle = data.getExtras();
				if(bundle!=null&&bundle.containsKey("add_room")){
					RoomInfo roomInfo = (RoomInfo)bundle.getSerializable("add_room");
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
     * Each button closes this menu before opening the next dialog, because the next dialog is
     * assigned to the same shared dialog field. The width is 80% of the "screenWidth" value saved
     * in preferences, and a touch outside the dialog does not close it.
     */
    private void showEditDialog(final RoomInfo room){
		View view = LayoutInflater.from(this).inflate(R.layout.room_edit_dialog, null);
		Button editNameBtn = (Button)view.findViewById(R.id.edit_name_btn);
		editNameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				showModifyNameDialog(room);
			}
		});
		
		Button portBtn = (Button)view.findViewById(R.id.change_port_btn);
		portBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDialog();
				showModifyNumDialog(room);
			}
		});
		
		Button delBtn = (Button)view.findViewById(R.id.del_btn);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				showDelConfirmDialog(room);
			}
		});
		
		ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		
		
		dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(view,new ViewGroup.LayoutParams((int)(SystemPreference.getInt(ctx, "screenWidth")*0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
    
    private void showDelConfirmDialog(final RoomInfo room){
		View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog, null);
		TextView titleText = (TextView)view.findViewById(R.id.title);
		TextView tipText = (TextView)view.findViewById(R.id.tip);
		final TextView pwdEdit = (TextView)view.findViewById(R.id.pwd_edit);
		
		titleText.setText("删除该房间");
		Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		
		Button confirmBtn = (Button)view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The typed text is encoded with Des3 and compared with the stored zkPwd of the
				// current controller; if no password is stored, a built-in default encoded the
				// same way is used. On a match the room is deleted from the database and from the
				// list, and the empty view comes back once no rooms are left. A wrong password
				// only shows a toast. An empty dev_key makes the click do nothing, and any
				// exception is caught with no message shown.
				if(!StringUtils.isEmpty(application.dev_key)){
					try{
						ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
						String pwd = zkInfo.zkPwd;
						if(StringUtils.isEmpty(pwd)){
							pwd = Des3.encode("123456");
						}
						if(pwd.equals(Des3.encode(pwdEdit.getText().toString()))){
							closeDialog();
							DBManager.getInstance().delRoom(room);
							mRoomInfos.remove(room);
							mAdapter.notifyDataSetChanged();
							if(mRoomInfos.isEmpty()){
								mEmptyView.setVisibility(View.VISIBLE);
								mRecyclerView.setVisibility(View.GONE);
							}
						}else{
							CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
							return;
						}
					}catch(Exception e){
						
					}
				}
			}
		});
		
		dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(view,new ViewGroup.LayoutParams((int)(SystemPreference.getInt(ctx, "screenWidth")*0.8),
                (int)DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
    private void showModifyNameDialog(final RoomInfo room){
		View view = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
		TextView titleText = (TextView)view.findViewById(R.id.title);
		TextView tipText = (TextView)view.findViewById(R.id.tip);
		final TextView nameEdit = (TextView)view.findViewById(R.id.name_edit);
		
		titleText.setText("修改该房间名称");
		tipText.setText("请输入房间名称");
		Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				
			}
		});
		
		Button confirmBtn = (Button)view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is ignored and the dialog stays open; otherwise
				// the trimmed name goes into the room object, then the grid is redrawn and the
				// database is updated.
				if(StringUtils.isEmpty(nameEdit.getText().toString().trim())) 
					return;
				
				closeDialog();
				room.roomName = nameEdit.getText().toString().trim();
				mAdapter.notifyDataSetChanged();
				
				DBManager.getInstance().updateRoomName(room);
			}
		});
		
		dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(view,new ViewGroup.LayoutParams((int)(SystemPreference.getInt(ctx, "screenWidth")*0.8),
                (int)DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
    
    /**
     * Reuses the rename layout but writes the trimmed input to roomIrIndex and saves it with
     * updateRoomNum, the same value toAddRoom passes on for the existing rooms.
     */
    private void showModifyNumDialog(final RoomInfo room){
		View view = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
		TextView titleText = (TextView)view.findViewById(R.id.title);
		TextView tipText = (TextView)view.findViewById(R.id.tip);
		final TextView nameEdit = (TextView)view.findViewById(R.id.name_edit);
		
		titleText.setText("修改该房间端口");
		tipText.setText("请输入房间端口");
		Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				
			}
		});
		
		Button confirmBtn = (Button)view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(nameEdit.getText().toString().trim())) 
					return;
				
				closeDialog();
				room.roomIrIndex = nameEdit.getText().toString().trim();
				mAdapter.notifyDataSetChanged();
				
				DBManager.getInstance().updateRoomNum(room);
			}
		});
		
		dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(view,new ViewGroup.LayoutParams((int)(SystemPreference.getInt(ctx, "screenWidth")*0.8),
                (int)DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
	
    @Override
    public void onBackPressed() {
        // Back goes through confirmExit rather than finishing this activity straight away.
        confirmExit();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// control is set in onResume, which always runs before onPause. The instance is cleared
    	// here so the next onResume builds a fresh one with a new socket.
    	control.isDestroyAliveSocket = true;
    	if(aliveSocket != null){
    		aliveSocket.close();
    		aliveSocket = null;
    	}
    	ControlLogic.instance = null;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registerReceiver call in initData.
    	unregisterReceiver(roomReceiver);
    }
    
    protected class RoomReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ADD_ROOM)){
            	Bundle bundle = intent.getExtras();
				if(bundle!=null&&bundle.containsKey("add_room")){
					RoomInfo roomInfo = (RoomInfo)bundle.getSerializable("add_room");
					fillDev(roomInfo);
					mRoomInfos.add(roomInfo);
					
					mAdapter.notifyDataSetChanged();
					mEmptyView.setVisibility(View.GONE);
		    		mRecyclerView.setVisibility(View.VISIBLE);
				}
            }else if(action.equals(UPDATE_ROOM)){
            	// UPDATE_ROOM rebuilds the whole list from the database, running fillDev again for
            	// every room; ADD_REMOVE_DEV keeps the rooms and only looks up their sensor
            	// devices again.
            	ArrayList<RoomInfo> rooms = DBManager.getInstance().obtainRoomList(application.dev_key);
            	mRoomInfos.clear();
            	if(rooms!=null&&rooms.size()>0){
    	    		for(RoomInfo room:rooms){
    	    			fillDev(room);
    	    		}
    	    		mRoomInfos.addAll(rooms);
    	    		mAdapter.notifyDataSetChanged();
    	    		mEmptyView.setVisibility(View.GONE);
    	    		mRecyclerView.setVisibility(View.VISIBLE);
            	}else{
            		mEmptyView.setVisibility(View.VISIBLE);
            		mRecyclerView.setVisibility(View.GONE);
            	}
            }else if(ADD_REMOVE_DEV.equals(action)){
        		for(RoomInfo room:mRoomInfos){
	    			fillDev(room);
	    		}
        		mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    class MyHandler extends BaseActivity.CommonHandler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b  = msg.getData();
            switch(msg.what){
	            // These three codes carry the target RoomInfo in msg.obj and open the matching
	            // dialog.
	            case 69905:{//删除房间
	            	RoomInfo room = (RoomInfo)msg.obj;
	            	showDelConfirmDialog(room);
	            	break;
	            }
	            case 139810:{//修改房间名称
	            	RoomInfo room = (RoomInfo)msg.obj;
	            	showModifyNameDialog(room);
	            	break;
	            }
	            case 209715:{//修改房间端口
	            	RoomInfo room = (RoomInfo)msg.obj;
	            	showModifyNumDialog(room);
	            	break;
	            }
                // For each room with a temperature and humidity device whose study status is not
                // "N", its deviceStorageIndex (which must be a decimal string, or parseInt throws)
                // is looked up in temphumDevStorageMap. The first 4 hex chars are the temperature
                // and the next 4 the humidity, both in tenths. For example "00FA" gives 25.0 and
                // "80C8" gives 0x8000 - 32968 = -200, so -20.0. There is no break, so this case
                // goes on to refresh the body sensors too.
                case 9001://批量查询灯状态
                	for(final RoomInfo info : mRoomInfos){
    	        		if(info.thDevInfo != null&&!"N".equals(info.thDevInfo.deviceStudyStatus)){
    	        			int deviceStorageIndex = Integer.parseInt(info.thDevInfo.deviceStorageIndex);
            				if(application.temphumDevStorageMap.containsKey(deviceStorageIndex)){
	            				String tempHum = application.temphumDevStorageMap.get(deviceStorageIndex);
	        	  				 TempHum th = new TempHum();
	                    		th.temp = tempHum.substring(0, 4);
	                    		th.hum = tempHum.substring(4,8);
	                    		// 温度最高位为符号位，数值单位为0.1度
	        	  				int temp = Integer.parseInt(th.temp, 16);
	        	  				int hum = Integer.parseInt(th.hum, 16);
	        	  				if(temp>0x8000){
	        	  					temp = 0x8000 - temp;
	        	  				}
	        	  				double dtemp = temp/10.0;
	        	  				double dhum = hum/10.0;
	        	  				th.temp = String.valueOf(dtemp);
	        	  				th.hum = String.valueOf(dhum);
		                 		info.thDevInfo.th = new TempHum(th.temp, th.hum);
            				}
    	        		}
    	        	}
                	
                    mAdapter.notifyDataSetChanged();
                    // 继续更新人体感应状态
                case ON_LIGHT_STATUS_CHANGED://灯的状态改变
                	// A body sensor is updated only when both of its indexes are non-empty and
                	// devStorageRouIndexMap has an entry for the storage index and then the route
                	// index; a status of 1 sets hasHuman to 1 and any other value sets it to 0.
                	for(final RoomInfo info : mRoomInfos){
    	        		if(info.bodySensorDevInfo != null &&
    	        			!StringUtils.isEmpty(info.bodySensorDevInfo.deviceStorageIndex)&&
    	        			!StringUtils.isEmpty(info.bodySensorDevInfo.deviceRouteIndex)&&
    	        			application.devStorageRouIndexMap.containsKey(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex))&&
    	        			application.devStorageRouIndexMap.get(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex)).containsKey(Integer.parseInt(info.bodySensorDevInfo.deviceRouteIndex))){
    	        			int devStatus = application.devStorageRouIndexMap.get(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex)).get(Integer.parseInt(info.bodySensorDevInfo.deviceRouteIndex));
    	        			 if (devStatus == 1) {// 开
    	        				info.bodySensorDevInfo.hasHuman = 1;
    	        			} else {
    	        				info.bodySensorDevInfo.hasHuman = 0;
    	        			}
    	        		}
    	        	}
                	mAdapter.notifyDataSetChanged();
                    break;
                case HIGH_VERSION_QUERY_STATUS_REQ://灯的状态改变高版本
                    
                	// Same temperature and humidity and body-sensor logic as the low-version
                	// cases, but every reading comes from allSensorDevStorageMap, filled by the
                	// high-version sensor parser.
                	for(final RoomInfo info : mRoomInfos){
    	        		if(info.thDevInfo != null&&!"N".equals(info.thDevInfo.deviceStudyStatus)){
    	        			int deviceStorageIndex = Integer.parseInt(info.thDevInfo.deviceStorageIndex);
            				if(application.allSensorDevStorageMap.containsKey(deviceStorageIndex)){
	            				String tempHum = application.allSensorDevStorageMap.get(deviceStorageIndex);
	        	  				 TempHum th = new TempHum();
	        	  				 th.temp = tempHum.substring(0, 4);
	        	  				 th.hum = tempHum.substring(4, 8);
	        	  				// 温度最高位为符号位，数值单位为0.1度
	        	  				int temp = Integer.parseInt(th.temp, 16);
	        	  				int hum = Integer.parseInt(th.hum, 16);
	        	  				if(temp>0x8000){
	        	  					temp = 0x8000 - temp;
	        	  				}
	        	  				double dtemp = temp/10.0;
	        	  				double dhum = hum/10.0;
	        	  				th.temp = String.valueOf(dtemp);
	        	  				th.hum = String.valueOf(dhum);
		                 		info.thDevInfo.th = new TempHum(th.temp, th.hum);
            				}
    	        		}
    	        		if(info.bodySensorDevInfo != null &&
    	        			!StringUtils.isEmpty(info.bodySensorDevInfo.deviceStorageIndex)&&
    	        			!StringUtils.isEmpty(info.bodySensorDevInfo.deviceRouteIndex)&&
    	        			application.devStorageRouIndexMap.containsKey(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex))&&
    	        			application.devStorageRouIndexMap.get(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex)).containsKey(Integer.parseInt(info.bodySensorDevInfo.deviceRouteIndex))){
    	        			int devStatus = application.devStorageRouIndexMap.get(Integer.parseInt(info.bodySensorDevInfo.deviceStorageIndex)).get(Integer.parseInt(info.bodySensorDevInfo.deviceRouteIndex));
    	        			 if (devStatus == 1) {// 开
    	        				info.bodySensorDevInfo.hasHuman = 1;
    	        			} else {
    	        				info.bodySensorDevInfo.hasHuman = 0;
    	        			}
    	        		}
    	        		if(info.vocDevInfo != null&&!"N".equals(info.vocDevInfo.deviceStudyStatus)){
    	        			int deviceStorageIndex = Integer.parseInt(info.vocDevInfo.deviceStorageIndex);
    	        			if(application.allSensorDevStorageMap.containsKey(deviceStorageIndex)){
    	        				String voc = application.allSensorDevStorageMap.get(deviceStorageIndex);
    	        				// A VOC entry must be exactly 8 hex chars and holds two big-endian
    	        				// 16-bit values: "01F40064" gives 1*256+244 = 500 and 0*256+100 =
    	        				// 100.
    	        				if(voc.length()==8){
    	        					int value1 = Integer.parseInt(voc.substring(0, 2), 16);
    	        					int value2 = Integer.parseInt(voc.substring(2, 4), 16);
    	        					int realValue1 = value1 * 256 + value2;
    	        					int value3 = Integer.parseInt(voc.substring(4, 6), 16);
    	        					int value4 = Integer.parseInt(voc.substring(6, 8), 16);
    	        					int realValue2 = value3 * 256 + value4;
    	        					info.vocDevInfo.voc = new Voc(String.valueOf(realValue1), String.valueOf(realValue2));
    	        				}
    	        			}
    	        		}
    	        		if(info.pm25DevInfo != null&&!"N".equals(info.pm25DevInfo.deviceStudyStatus)){
    	        			int deviceStorageIndex = Integer.parseInt(info.pm25DevInfo.deviceStorageIndex);
    	        			if(application.allSensorDevStorageMap.containsKey(deviceStorageIndex)){
    	        				String pm25 = application.allSensorDevStorageMap.get(deviceStorageIndex);
    	        				// For PM2.5 and the light sensor, only the first 4 hex chars of an
    	        				// 8-char entry are read, and that one value fills both fields. For
    	        				// example "004B0000" gives 75.
    	        				if(pm25.length()==8){
    	        					int value = Integer.parseInt(pm25.substring(0, 4),16);
    	        					info.pm25DevInfo.pm25 = new PM25(String.valueOf(value), String.valueOf(value));
    	        				}
    	        			}
    	        		}
    	        		if(info.lsDevInfo != null&&!"N".equals(info.lsDevInfo.deviceStudyStatus)){
    	        			int deviceStorageIndex = Integer.parseInt(info.lsDevInfo.deviceStorageIndex);
    	        			if(application.allSensorDevStorageMap.containsKey(deviceStorageIndex)){
    	        				String sensor = application.allSensorDevStorageMap.get(deviceStorageIndex);
    	        				if(sensor.length()==8){
    	        					int value = Integer.parseInt(sensor.substring(0, 4), 16);
    	        					info.lsDevInfo.ls = new LightSence(String.valueOf(value), String.valueOf(value));
    	        				}
    	        			}
    	        		}
    	        	}
                	
                    mAdapter.notifyDataSetChanged();
                    break;
                // The low-version sensor reply fills separate maps for PM2.5 and the light sensor;
                // VOC and temperature are not touched here.
                case QUERY_SENSOR:{//查询传感器
                	Logg.d("BaseActivity","QUERY_SENSOR success");
                	for(final RoomInfo info : mRoomInfos){
                		if(info.pm25DevInfo != null&&!"N".equals(info.pm25DevInfo.deviceStudyStatus)){
        					int deviceStorageIndex = Integer.parseInt(info.pm25DevInfo.deviceStorageIndex);
        					if(application.pm25DevStorageMap.containsKey(deviceStorageIndex)){
        						String pm25 = application.pm25DevStorageMap.get(deviceStorageIndex);
        						if(pm25.length()==8){
        							int value = Integer.parseInt(pm25.substring(0, 4),16);
	                				info.pm25DevInfo.pm25 = new PM25(String.valueOf(value), String.valueOf(value)); 
        						}
        					}
        		  		}
                		if(info.lsDevInfo != null&&!"N".equals(info.lsDevInfo.deviceStudyStatus)){
        		  			int deviceStorageIndex = Integer.parseInt(info.lsDevInfo.deviceStorageIndex);
        		  			if(application.lightSensorDevStorageMap.containsKey(deviceStorageIndex)){
        						String sensor = application.lightSensorDevStorageMap.get(deviceStorageIndex);
        						if(sensor.length()==8){
        							int value = Integer.parseInt(sensor.substring(0, 4), 16);
	                				info.lsDevInfo.ls = new LightSence(String.valueOf(value), String.valueOf(value)); 
        						}
        					}
        		  		}
        		  	}
                	mAdapter.notifyDataSetChanged();
                }
                	break;
                // Code 0 is sent on every failed or unrecognised reply and only closes the
                // progress dialog.
                case 0:
                	closeMyProgressDialog();
                	break;
                default:
                    break;
            }
        }
    }

}
