/*
 * Stores the app's home-automation configuration (scenes, rooms, devices, device functions, scene
 * links, switch scenes, hosts, device categories and models, and automatic-scene data) in local
 * tables through a DBHelper, and maps rows back into model objects. One lazily created instance
 * owns the helper and a single lock object, and every database call in this class is made while
 * holding that lock, so calls from different threads run one at a time. Add and save methods copy
 * model fields into ContentValues and insert them. Query methods walk a Cursor row by row into new
 * objects and close it in a finally block, while update and delete methods match rows on an id or
 * zk_id column. Most tables carry zk_id, so one host's data can be listed or wiped without
 * touching another host's.
 */
package com.elneria.tfzniot.utils.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.categorymodel.DevModelEle;
import com.elneria.tfzniot.logic.categorymodel.ModelData;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.CommDevice;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.SwitchScene;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.models.http.downconf.AssAutosceneFunc;
import com.elneria.tfzniot.models.http.downconf.AutoScene;
import com.elneria.tfzniot.models.http.downconf.AutoTask;
import com.elneria.tfzniot.models.http.downconf.Condition;
import com.elneria.tfzniot.models.http.downconf.TaskScene;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single gateway to the local tables. Each method builds ContentValues or a
 * where-clause string and passes it to DBHelper. Cursors never leave a method: every query closes
 * its cursor before returning plain objects or lists.
 */
public class DBManager {
	/**
	 * Stays null until the first getInstance call creates the one shared instance.
	 */
	private static DBManager dbManager;
	/**
	 * Created once in the constructor from the application context. All reads and writes in this
	 * class go through it.
	 */
	private DBHelper dbHelp;
	/**
	 * Shared monitor for every table method. Java monitors are reentrant, so methods such as
	 * delDev, delRoom and saveAssFuncScene can call other locked methods of this class on the same
	 * thread without blocking themselves.
	 */
	private Object syncObject = new Object();
	/**
	 * Private, so the only instance comes from getInstance. BoniApplication.getInstance() must
	 * already be usable here, because the application context is read at construction time.
	 */
	private DBManager() {
		dbHelp = new DBHelper(BoniApplication.getInstance().getApplicationContext());
	}
	
	/**
	 * Synchronized on the class, so when two threads race on the first call only one DBManager and
	 * one DBHelper are created.
	 */
	public synchronized static DBManager getInstance() {
		if(dbManager == null) {
			dbManager = new DBManager();
		}
		return dbManager;
	}

	/***************************************************************************************
	 ***************************				场景	 				*************************
	 ***************************************************************************************/
	public void addScene(SceneInfo pattern) {
		// Null input is ignored. When pattern.sceneId is zero or less, scene_id is left out of the
		// values so the insert does not set it. The id that dbHelp.insert returns is then written
		// back into pattern.sceneId, so the caller's object carries its stored id after this call.
		if(pattern == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			if(pattern.sceneId > 0) {
				values.put("scene_id", pattern.sceneId);
			}
			values.put("scene_name", pattern.sceneName);
			values.put("scene_icon", pattern.sceneIcon);
			values.put("scene_index", pattern.sceneIndex);
			values.put("scene_exe_time", pattern.sceneExeTime);
			values.put("server_id", pattern.serverId);
			values.put("zk_id", pattern.zkId);

			// Writing the returned id back is what lets updateScenePosition, updateSceneName,
			// updateSceneServerId and delScene later find this row by scene_id.
			long id = dbHelp.insert("table_scene", values);
			pattern.sceneId = id;
		}
	}
	
	/**
	 * Uses the same column mapping as the single-scene addScene, but sends every row to
	 * dbHelp.insert in one call and writes no ids back. Scenes without a positive sceneId
	 * therefore keep their old value after this returns. A null list is ignored, while an empty
	 * list still reaches dbHelp.insert.
	 */
	public void addScene(ArrayList<SceneInfo> patterns) {
		if(patterns == null) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for(SceneInfo pattern : patterns) {
				ContentValues values = new ContentValues();
				if(pattern.sceneId > 0) {
					values.put("scene_id", pattern.sceneId);
				}
				values.put("scene_name", pattern.sceneName);
				values.put("scene_icon", pattern.sceneIcon);
				values.put("scene_index", pattern.sceneIndex);
				values.put("scene_exe_time", pattern.sceneExeTime);
				values.put("server_id", pattern.serverId);
				values.put("zk_id", pattern.zkId);

				list.add(values);
			}

			dbHelp.insert("table_scene", list);
		}
	}
	
	/**
	 * Returns an empty list, never null, for a null or empty zkId without querying. Otherwise it
	 * returns one SceneInfo per table_scene row whose zk_id equals zkId, in the order the cursor
	 * yields them.
	 */
	public ArrayList<SceneInfo> obtainSceneList(String zkId) {
		ArrayList<SceneInfo> sceneList = new ArrayList<SceneInfo>();
		if(StringUtils.isEmpty(zkId)) {
			return sceneList;
		}

		SceneInfo pattern = null;
		Cursor cursor = null;

		synchronized (syncObject) {
			try {
				// zkId is placed inside single quotes, so it is compared as text against zk_id.
				cursor = dbHelp.query("table_scene", "zk_id = '" + zkId + "'");
				// The getCount check is what makes the do-while valid: it runs its body before
				// testing, so on an empty cursor it would read from a row that does not exist.
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						// Only these six columns are read back. scene_exe_time, though addScene
						// stores it, is not among them, so the returned objects hold whatever the
						// constructor gives that field.
						pattern = new SceneInfo(cursor.getString(cursor.getColumnIndex("scene_name")), cursor.getString(cursor.getColumnIndex("scene_icon")),
								cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getInt(cursor.getColumnIndex("scene_index")),
								cursor.getLong(cursor.getColumnIndex("scene_id")));
						sceneList.add(pattern);
					}while(cursor.moveToNext());
				}
			} finally {
				// Closing in finally means the cursor is released even when a column lookup or
				// constructor throws partway through the rows.
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return sceneList;
	}

	/**
	 * Lists devices, not table_scene rows: it reads table_device for rows of type dev_SwitchScene
	 * under zkId. There is no empty check on zkId as in obtainSceneList, and a null zkId is
	 * concatenated as the text null, so it matches only rows whose zk_id is that literal text.
	 */
	public ArrayList<DevInfo> obtainSwitchSceneList(String zkId) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor = null;

		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "zk_id = '" + zkId + "' and device_type = 'dev_SwitchScene'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						// Port, did and description are copied after the constructor call rather
						// than through it. device_address is not read in this method, so address
						// keeps whatever value the constructor leaves.
						dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
						dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));

						devList.add(dev);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}

	/**
	 * Changes only scene_index, for the row whose scene_id equals info.sceneId. info.sceneId must
	 * therefore be the stored id, as set by addScene or read by obtainSceneList, for the right row
	 * to change.
	 */
	public void updateScenePosition(SceneInfo info) {
		if(info == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("scene_index", info.sceneIndex);

			dbHelp.update("table_scene", values, new String[]{"scene_id"}, new String[]{String.valueOf(info.sceneId)});
		}
	}
	
	/**
	 * Writes only scene_name, keyed on scene_id as in updateScenePosition. Every other column of
	 * the row is left as it is.
	 */
	public void updateSceneName(SceneInfo info) {
		if(info == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("scene_name", info.sceneName);

			dbHelp.update("table_scene", values, new String[]{"scene_id"}, new String[]{String.valueOf(info.sceneId)});
		}
	}

	/**
	 * Stores a server-side id against a local scene_id. There is no range check here, so zero or
	 * negative serverId values are written as given, unlike updateDevServerId and
	 * updateFuncServerId, which return early for those.
	 */
	public void updateSceneServerId(long sceneId, long serverId) {
		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("server_id", serverId);

			dbHelp.update("table_scene", values, new String[]{"scene_id"}, new String[]{String.valueOf(sceneId)});
		}
	}

	/**
	 * pattern must be non-null, because its sceneId is read without a check. Only the table_scene
	 * row is deleted. Links for this scene in table_ass_func_scene remain until
	 * removeAssFuncScene(sceneId) or a zk-wide clear removes them.
	 */
	public void delScene(SceneInfo pattern) {
		synchronized (syncObject) {
			dbHelp.delete("table_scene", new String[]{"scene_id"}, new String[]{String.valueOf(pattern.sceneId)});
		}
	}

	/***************************************************************************************
	 ***************************			房间          				*************************
	 ***************************************************************************************/
	public void addRoom(RoomInfo room) {
		// Follows the same id rule as addScene: a positive roomId is stored as given, otherwise
		// room_id is not set. The id returned by dbHelp.insert is written into room.roomId, and
		// that id is then logged.
		if(room == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			if(room.roomId > 0) {
				values.put("room_id", room.roomId);
			}
			values.put("room_name", room.roomName);
			values.put("room_ir_index", room.roomIrIndex);
			values.put("room_icon", room.roomIcon);
			values.put("room_dev_count", room.roomDevCount);
			values.put("server_id", room.serverId);
			values.put("zk_id", room.zkId);
			long id = dbHelp.insert("table_room", values);
			room.roomId = id;
			Logg.e("SPOON"," room.roomId ="+room.roomId);
		}
	}
	
	/**
	 * Inserts all rooms in one dbHelp.insert call with the same mapping as the single-room
	 * addRoom. No ids are written back to the RoomInfo objects, and a null list is ignored.
	 */
	public void addRoom(ArrayList<RoomInfo> rooms) {
		if(rooms == null) {
			return;
		}
		
		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for (RoomInfo room : rooms) {
				ContentValues values = new ContentValues();
				if(room.roomId > 0) {
					values.put("room_id", room.roomId);
				}
				values.put("room_name", room.roomName);
				values.put("room_ir_index", room.roomIrIndex);
				values.put("room_icon", room.roomIcon);
				values.put("room_dev_count", room.roomDevCount);
				values.put("server_id", room.serverId);
				values.put("zk_id", room.zkId);
				list.add(values);
			}

			dbHelp.insert("table_room", list);
		}
	}
	
	/**
	 * Returns an empty list without querying when zkId is null or empty. Otherwise it builds one
	 * RoomInfo per table_room row of that host, reading room_ir_index as a string and
	 * room_dev_count as an int.
	 */
	public ArrayList<RoomInfo> obtainRoomList(String zkId) {
		ArrayList<RoomInfo> roomList = new ArrayList<RoomInfo>();
		if(StringUtils.isEmpty(zkId)) {
			return roomList;
		}

		RoomInfo room = null;
		Cursor cursor = null;

		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_room", "zk_id = '" + zkId + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						room = new RoomInfo(cursor.getString(cursor.getColumnIndex("room_name")), cursor.getString(cursor.getColumnIndex("room_icon")),
								cursor.getString(cursor.getColumnIndex("room_ir_index")), cursor.getInt(cursor.getColumnIndex("room_dev_count")),
								cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getLong(cursor.getColumnIndex("room_id")));
						roomList.add(room);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return roomList;
	}

	/**
	 * Writes only room_name, for the row whose room_id equals info.roomId.
	 */
	public void updateRoomName(RoomInfo info) {
		if(info == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("room_name", info.roomName);

			dbHelp.update("table_room", values, new String[]{"room_id"}, new String[]{String.valueOf(info.roomId)});
		}
	}

	/**
	 * The column written is room_ir_index, taken from info.roomIrIndex, and the row is matched on
	 * room_id.
	 */
	public void updateRoomNum(RoomInfo info) {
		if(info == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("room_ir_index", info.roomIrIndex);

			dbHelp.update("table_room", values, new String[]{"room_id"}, new String[]{String.valueOf(info.roomId)});
		}
	}

	/**
	 * Stores a count supplied by the caller; nothing here recounts devices. delDev calls it after
	 * a delete, passing the size of obtainDevList for the room, so the stored value follows the
	 * table only through that path.
	 */
	public void updateRoomDevCount(long roomId, int roomDevCount) {
		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("room_dev_count", roomDevCount);

			dbHelp.update("table_room", values, new String[]{"room_id"}, new String[]{String.valueOf(roomId)});
		}
	}

	/**
	 * Writes server_id for one room without checking either id, unlike the device and function
	 * versions, which skip non-positive ids.
	 */
	public void updateRoomServerId(long roomId, long serverId) {
		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("server_id", serverId);

			dbHelp.update("table_room", values, new String[]{"room_id"}, new String[]{String.valueOf(roomId)});
		}
	}

	/**
	 * Returns the stored room_dev_count, not a live count of table_device rows. It returns 0 when
	 * no room has this id, which callers cannot tell apart from an empty room.
	 */
	public int qryRoomDevCountById(long roomId) {
		int roomDevCount = 0;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_room", "room_id = " + roomId);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					roomDevCount = cursor.getInt(cursor.getColumnIndex("room_dev_count"));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return roomDevCount;
	}

	/**
	 * Returns the room_name of the first matching row, or null when no room has this id.
	 */
	public String qryRoomNameById(long roomId) {
		String roomName = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_room", "room_id = " + roomId);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					roomName = cursor.getString(cursor.getColumnIndex("room_name"));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return roomName;
	}

	/***************************************************************************************
	 ***************************			设备         				*************************
	 ***************************************************************************************/
	public void addDev(DevInfo dev) {
		// Null input is ignored. A positive deviceId is stored as given, otherwise device_id is
		// not set. After the insert, dev.deviceId holds the id that dbHelp.insert returns.
		if(dev == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			if(dev.deviceId > 0) {
				values.put("device_id", dev.deviceId);
			}

			values.put("room_id", dev.roomId);
			values.put("device_name", dev.deviceName);
			values.put("device_type", dev.deviceType);
			values.put("device_code", dev.deviceCode);
			values.put("device_study_status", dev.deviceStudyStatus);
			values.put("device_route_index", dev.deviceRouteIndex);
			values.put("device_ip", dev.deviceIp);
			values.put("device_storage_index", dev.deviceStorageIndex);
			values.put("device_icon", dev.deviceIcon);
			values.put("device_order_num", dev.deviceOrderNum);
			values.put("server_id", dev.serverId);
			values.put("zk_id", dev.zkId);
			values.put("device_did", dev.strDid);
			values.put("device_port", dev.port);
			values.put("device_address", dev.address);
			values.put("device_description", dev.deviceDescription);

			// With the id written back, later updates keyed on device_id, and removeDevFunc or
			// delDev, find this row through the same DevInfo.
			long id = dbHelp.insert("table_device", values);
			dev.deviceId = id;
		}
	}
	
	/**
	 * Batch form of addDev with identical columns, sent in one dbHelp.insert call. Ids are not
	 * written back, and a null list is ignored.
	 */
	public void addDev(ArrayList<DevInfo> devs) {
		if(devs == null) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for(DevInfo dev : devs) {
				ContentValues values = new ContentValues();
				if(dev.deviceId > 0) {
					values.put("device_id", dev.deviceId);
				}

				values.put("room_id", dev.roomId);
				values.put("device_name", dev.deviceName);
				values.put("device_type", dev.deviceType);
				values.put("device_code", dev.deviceCode);
				values.put("device_study_status", dev.deviceStudyStatus);
				values.put("device_route_index", dev.deviceRouteIndex);
				values.put("device_ip", dev.deviceIp);
				values.put("device_storage_index", dev.deviceStorageIndex);
				values.put("device_icon", dev.deviceIcon);
				values.put("device_order_num", dev.deviceOrderNum);
				values.put("server_id", dev.serverId);
				values.put("zk_id", dev.zkId);
				values.put("device_did", dev.strDid);
				values.put("device_port", dev.port);
				values.put("device_address", dev.address);
				values.put("device_description", dev.deviceDescription);

				list.add(values);
			}

			dbHelp.insert("table_device", list);
		}
	}

	/**
	 * Overwrites study status, route index, storage index, code and IP for the row with
	 * info.deviceId. device_description is written only when it is non-empty, so a null or blank
	 * description keeps the stored text instead of clearing it.
	 */
	public void updateDevConfig(DevInfo info) {
		if(info == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("device_study_status", info.deviceStudyStatus);
			values.put("device_route_index", info.deviceRouteIndex);
			values.put("device_storage_index", info.deviceStorageIndex);
			values.put("device_code", info.deviceCode);
			values.put("device_ip", info.deviceIp);
			if (info.deviceDescription != null && info.deviceDescription.length() > 0) {
				values.put("device_description", info.deviceDescription);
			}
			dbHelp.update("table_device", values, new String[]{"device_id"}, new String[]{String.valueOf(info.deviceId)});
		}
	}

	/**
	 * Camera variant: writes IP, name, did, port and study status only. Room, type, codes and
	 * description stay as stored.
	 */
	public void updateCameraConfig(DevInfo info) {
		if(info == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("device_ip", info.deviceIp);
			values.put("device_name", info.deviceName);
			values.put("device_did", info.strDid);
			values.put("device_port", info.port);
			values.put("device_study_status", info.deviceStudyStatus);

			dbHelp.update("table_device", values, new String[]{"device_id"}, new String[]{String.valueOf(info.deviceId)});
		}
	}

	/**
	 * Writes address, name and study status only. device_address is the column that obtainDevList
	 * and qryDevTopCamera later copy back into DevInfo.address.
	 */
	public void updatePadBotConfig(DevInfo info) {
		if(info == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("device_address", info.address);
			values.put("device_name", info.deviceName);
			values.put("device_study_status", info.deviceStudyStatus);

			dbHelp.update("table_device", values, new String[]{"device_id"}, new String[]{String.valueOf(info.deviceId)});
		}
	}

	/**
	 * A devId of zero or less, or a null or empty IP, makes this a no-op, so this overload only
	 * ever writes a non-empty IP against a positive id.
	 */
	public void updateDevConfig(long devId, String devIp) {
		if(devId <= 0 || StringUtils.isEmpty(devIp)) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("device_ip", devIp);

			dbHelp.update("table_device", values, new String[]{"device_id"}, new String[]{String.valueOf(devId)});
		}
	}
	
	/**
	 * Both ids must be positive. For example, the call (12, 0) returns without writing, so a
	 * server id of 0 cannot replace a stored one through this method.
	 */
	public void updateDevServerId(long deviceId, long serverId) {
		if(deviceId <= 0 || serverId <= 0) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("server_id", serverId);

			dbHelp.update("table_device", values, new String[]{"device_id"}, new String[]{String.valueOf(deviceId)});
		}
	}

	/**
	 * The two lists are paired by position: serverIds.get(i) belongs to deviceIds.get(i). An empty
	 * list, or differing sizes such as 3 device ids against 2 server ids, returns without writing.
	 * deviceIds must be non-null, and serverIds must also be non-null once deviceIds is non-empty,
	 * because size() is called on them.
	 */
	public void updateDevServerId(ArrayList<Long> deviceIds, ArrayList<Long> serverIds) {
		if(deviceIds.size() <= 0 || deviceIds.size() != serverIds.size()) {
			return;
		}

		synchronized (syncObject) {
			// The row-by-row update is left to DBHelper, which receives the column to set, the key
			// column and both lists.
			dbHelp.update("table_device", "server_id", "device_id", serverIds, deviceIds);
		}
	}
	
	/**
	 * Writes only device_name, keyed on info.deviceId.
	 */
	public void updateDevName(DevInfo info) {
		if(info == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("device_name", info.deviceName);

			dbHelp.update("table_device", values, new String[]{"device_id"}, new String[]{String.valueOf(info.deviceId)});
		}
	}

	/**
	 * Lists devices of one type in one room. roomId goes in unquoted as a number and deviceType
	 * goes in quotes. Only device_description is copied beyond the constructor fields, so port,
	 * did and address are not filled in.
	 */
	public ArrayList<DevInfo> queryZjt(String deviceType, long roomId) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor = null;

		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_type = '" + deviceType + "' and room_id = " + roomId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));

						devList.add(dev);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}
	
	/**
	 * Lists devices of deviceType under one host, and returns an empty list for an empty zkId
	 * without querying. Any device_type string is matched, not only light types.
	 */
	public ArrayList<DevInfo> obtainLightList(String deviceType, String zkId) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
		
		if(StringUtils.isEmpty(zkId)) {
			return devList;
		}

		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_type = '" + deviceType + "' and zk_id = '" + zkId + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {

						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));

						devList.add(dev);
						
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		
		return devList;
	}
	
	/**
	 * Returns only device names, for one type in one room, in cursor order. Unlike the String
	 * overload there is no empty-argument check, and roomId is logged before the query.
	 */
	public ArrayList<String> obtainLightList(String deviceType, long roomId) {
		ArrayList<String> devNames = new ArrayList<String>();
		
		Cursor cursor = null;
		Logg.d(TAG,"roomId = " + roomId);
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_type = '" + deviceType + "' and room_id = " + roomId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						devNames.add(cursor.getString(cursor.getColumnIndex("device_name")));
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devNames;
	}

	/**
	 * Uses the same where clause, empty-zkId guard and row mapping as obtainLightList(String,
	 * String): one DevInfo per matching row, with the description set.
	 */
	public ArrayList<DevInfo> obtainWirelessLightList(String deviceType, String zkId) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		if(StringUtils.isEmpty(zkId)) {
			return devList;
		}

		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_type = '" + deviceType + "' and zk_id = '" + zkId + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));

						devList.add(dev);

					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}
	
	/**
	 * Returns every device in a room, whatever its type, with port, did, address and description
	 * filled in, and logs each one. delDev uses this list for its recount, and delRoom uses it to
	 * find the devices to delete.
	 */
	public ArrayList<DevInfo> obtainDevList(long roomId) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "room_id = " + roomId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
						dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
						dev.address = cursor.getString(cursor.getColumnIndex("device_address"));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));

						devList.add(dev);
						Logg.d(TAG, dev.deviceName + " , " + dev.deviceType + " , " + dev.deviceRouteIndex + "," + dev.deviceStorageIndex);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}

	/**
	 * Returns every device under a host except type dev_Custom_infrareGate2; getAllInfraredTrans
	 * and getStudyInfraredTrans list those separately. There is no empty check on zkId.
	 */
	public ArrayList<DevInfo> obtainDevList(String zkId) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "zk_id = '" + zkId + "' and device_type != 'dev_Custom_infrareGate2'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
						dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
						dev.address = cursor.getString(cursor.getColumnIndex("device_address"));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
						devList.add(dev);

					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}

	/**
	 * Finds a dev_Camera by exact name under a host. Single quotes in cameraName are doubled
	 * before it goes inside the quoted clause, so Tom's becomes Tom''s and still matches a stored
	 * Tom's. cameraName must be non-null for replace to run. Only the first matching row is used,
	 * and the result's name, type and zkId come from the arguments.
	 */
	public DevInfo qryDevTopCamera(String zkId, String cameraName) {
		DevInfo dev = null;
		Cursor cursor = null;

		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "zk_id = '" + zkId + "' and device_type = 'dev_Camera' and device_name = '" + cameraName.replace("'", "''") + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					dev = new DevInfo(cameraName, cursor.getLong(cursor.getColumnIndex("room_id")), "dev_Camera",
							cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
							cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), zkId,
							cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
					dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
					dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
					dev.address = cursor.getString(cursor.getColumnIndex("device_address"));
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return dev;
	}
	
	/**
	 * Lists the host's dev_newwind devices, with port, did and description set but address not
	 * read.
	 */
	public ArrayList<DevInfo> obtainNewWindList(String zkId) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "zk_id = '" + zkId + "' and device_type = 'dev_newwind'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
						dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));

						devList.add(dev);

					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}

	/**
	 * Returns null when no device of this type is in the room. roomId is compared as a number and
	 * deviceType as quoted text.
	 */
	public DevInfo qryDevByTypeInRoom(long roomId, String deviceType) {
		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "room_id = " + roomId + " and device_type = '" + deviceType + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// the last matching row wins
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return dev;
	}

	/**
	 * Adds study status to the type-and-room match. For example, deviceType dev_X with studyStatus
	 * Y ignores rows of that type whose status is N, and returns null when none remain.
	 */
	public DevInfo qryDevByTypeInRoom(long roomId, String deviceType, String studyStatus) {
		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "room_id = " + roomId + " and device_type = '" + deviceType + "' and "
						+ "device_study_status = '" + studyStatus + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// the last matching row wins
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return dev;
	}
	
	/**
	 * Looks up one device by device_id and returns null when it is absent. Only the description is
	 * added beyond the constructor fields, so port, did and address stay unset on this result.
	 */
	public DevInfo qryDevInfo(long deviceId) {
		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_id = " + deviceId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
							cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
							cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
							cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
					dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return dev;
	}

	/**
	 * Matches storage index and route index together across every host, since zk_id is not in the
	 * clause. It returns null when no row has both values.
	 */
	public DevInfo qryDevByStorageAndRoute(String storageIndex, String routeIndex) {
		DevInfo dev = null;
		Cursor cursor =null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_storage_index = '" + storageIndex + "' and device_route_index = '" + routeIndex + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// the last matching row wins
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return dev;
	}

	/***************************************************************************************
	 ***************************			功能 		            	*************************
	 ***************************************************************************************/
	public void addDevFunc(FuncInfo func) {
		// Null input is ignored. A positive funcId is kept as given, otherwise func_id is not set.
		// The id returned by dbHelp.insert is written back into func.funcId.
		if(func == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			if(func.funcId > 0) {
				values.put("func_id", func.funcId);
			}
			
			values.put("func_code", func.funcCode);
			values.put("func_index", func.funcIndex);
			values.put("func_name", func.funcName);
			values.put("func_type", func.funcType);
			values.put("func_bgcolor", func.funcbgcolor);
			values.put("func_size", func.funcSize);
			values.put("func_storage_val", func.funcStorageVal);
			values.put("device_id", func.deviceId);
			values.put("func_position", func.position);
			values.put("zk_id", func.zkId);
			// The server_id column is filled from func.serviceId, and the read-back methods pass
			// the stored server_id to the FuncInfo constructor.
			values.put("server_id", func.serviceId);
			values.put("order_index",func.orderIndex);


			long id = dbHelp.insert("table_func", values);
			func.funcId = id;
		}
	}
	
	/**
	 * Batch form of addDevFunc with the same columns, inserted in one call. funcId values are not
	 * written back, and a null list is ignored.
	 */
	public void addDevFunc(List<FuncInfo> funcs) {
		if(funcs == null) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for (FuncInfo func : funcs) {
				ContentValues values = new ContentValues();
				if(func.funcId > 0) {
					values.put("func_id", func.funcId);
				}

				values.put("func_code", func.funcCode);
				values.put("func_index", func.funcIndex);
				values.put("func_name", func.funcName);
				values.put("func_type", func.funcType);
				values.put("func_bgcolor", func.funcbgcolor);
				values.put("func_size", func.funcSize);
				values.put("func_storage_val", func.funcStorageVal);
				values.put("device_id", func.deviceId);
				values.put("func_position", func.position);
				values.put("zk_id", func.zkId);
				values.put("server_id", func.serviceId);
				values.put("order_index",func.orderIndex);

				list.add(values);
			}

			dbHelp.insert("table_func", list);
		}
	}

	/**
	 * Updates only the stored value and the background colour for func_id. Name, code, position
	 * and server_id are untouched.
	 */
	public void updateDevFunc(FuncInfo func) {
		if(func == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("func_storage_val", func.funcStorageVal);
			values.put("func_bgcolor",func.funcbgcolor);
			dbHelp.update("table_func", values, new String[]{"func_id"}, new String[]{String.valueOf(func.funcId)});
		}
	}

	/**
	 * Both ids must be positive, or nothing is written, matching the rule in updateDevServerId.
	 */
	public void updateFuncServerId(long funcId, long serverId) {
		if(funcId <= 0 || serverId <= 0) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("server_id", serverId);

			dbHelp.update("table_func", values, new String[]{"func_id"}, new String[]{String.valueOf(funcId)});
		}
	}

	/**
	 * Positional pairing as in the device version: serverIds.get(i) is stored for funcIds.get(i).
	 * An empty funcIds or a size mismatch returns early, and funcIds must be non-null.
	 */
	public void updateFuncServerId(ArrayList<Long> funcIds, ArrayList<Long> serverIds) {
		if(funcIds.size() <= 0 || serverIds.size() != funcIds.size()) {
			return;
		}

		synchronized (syncObject) {
			dbHelp.update("table_func", "server_id", "func_id", serverIds, funcIds);
		}
	}
	
	/**
	 * funcId must be positive and position at least 0. For an int, position <= -1 is the same as
	 * position < 0, so 0 is the lowest position accepted.
	 */
	public void updateFuncPosition(long funcId, int position) {
		if(funcId <= 0 ||position <= -1) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("func_position", position);

			dbHelp.update("table_func", values, new String[]{"func_id"}, new String[]{String.valueOf(funcId)});
		}
	}
	
	/**
	 * Looks up a function by device and numeric code, with both values unquoted. Only the first
	 * matching row is used, and func_code and device_id in the result come from the arguments.
	 * Returns null when nothing matches. The code and stored value are logged on each hit.
	 */
	public FuncInfo qryFunc(long deviceId, int funcCode) {
		FuncInfo func = null;
		
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_func", "device_id = " + deviceId + " and func_code = " + funcCode);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// order_index is read as a string here, while addDevFunc wrote func.orderIndex
					// into the same column.
					func = new FuncInfo(funcCode, cursor.getInt(cursor.getColumnIndex("func_index")), 
							cursor.getString(cursor.getColumnIndex("func_name")), cursor.getString(cursor.getColumnIndex("func_type")),
							cursor.getString(cursor.getColumnIndex("func_bgcolor")),
							cursor.getInt(cursor.getColumnIndex("func_size")), cursor.getString(cursor.getColumnIndex("func_storage_val")),
							deviceId, cursor.getInt(cursor.getColumnIndex("func_position")), cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getLong(cursor.getColumnIndex("server_id")),
							cursor.getLong(cursor.getColumnIndex("func_id")), cursor.getString(cursor.getColumnIndex("order_index")));

					Logg.e("SPOON", "  funcCode = " + funcCode);
					Logg.e("SPOON", "  FUNC_STORAGE_VAL = " + cursor.getString(cursor.getColumnIndex("func_storage_val")));
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		
		return func;
	}

	/**
	 * Returns the first function row of the device in cursor order, or null when the device has
	 * none. Later rows are ignored, so for a device with several functions use qryFuncs.
	 */
	public FuncInfo qryFuncByDeviceId(long deviceId) {
		FuncInfo func = null;

		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_func", "device_id = " + deviceId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					func = new FuncInfo(cursor.getInt(cursor.getColumnIndex("func_code")), cursor.getInt(cursor.getColumnIndex("func_index")),
							cursor.getString(cursor.getColumnIndex("func_name")), cursor.getString(cursor.getColumnIndex("func_type")),
							cursor.getString(cursor.getColumnIndex("func_bgcolor")),
							cursor.getInt(cursor.getColumnIndex("func_size")), cursor.getString(cursor.getColumnIndex("func_storage_val")),
							deviceId, cursor.getInt(cursor.getColumnIndex("func_position")), cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getLong(cursor.getColumnIndex("server_id")),
							cursor.getLong(cursor.getColumnIndex("func_id")), cursor.getString(cursor.getColumnIndex("order_index")));

					Logg.e("SPOON", "  FUNC_STORAGE_VAL = " + cursor.getString(cursor.getColumnIndex("func_storage_val")));
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return func;
	}

	/**
	 * Returns the func_code values at or above customBase for one device. For example, with
	 * customBase 100 and stored codes 5, 100 and 103, the list holds 100 and 103. The return comes
	 * after the finally inside the lock, so the cursor is closed before the list leaves.
	 */
	public ArrayList<Integer> qryCustomFuncCodes(long deviceId, int customBase) {
		ArrayList<Integer> funcCodes = new ArrayList<>();
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_func", "device_id = " + deviceId + " and func_code >= " + customBase);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						funcCodes.add(cursor.getInt(cursor.getColumnIndex("func_code")));
						Logg.e("SPOON"," cursor. funcode = "+cursor.getInt(cursor.getColumnIndex("func_code")));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return funcCodes;
		}
	}

	/**
	 * Same filter as qryCustomFuncCodes, func_code >= customBase, but it builds full FuncInfo
	 * objects. device_id in each object is the argument rather than the column.
	 */
	public ArrayList<FuncInfo> qryCustomFunc(long deviceId, int customBase) {
		ArrayList<FuncInfo> funcs = new ArrayList<FuncInfo>();

		FuncInfo func = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_func", "device_id = " + deviceId + " and func_code >= " + customBase);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						func = new FuncInfo(cursor.getInt(cursor.getColumnIndex("func_code")), cursor.getInt(cursor.getColumnIndex("func_index")),
								cursor.getString(cursor.getColumnIndex("func_name")), cursor.getString(cursor.getColumnIndex("func_type")),
								cursor.getString(cursor.getColumnIndex("func_bgcolor")), cursor.getInt(cursor.getColumnIndex("func_size")),
								cursor.getString(cursor.getColumnIndex("func_storage_val")), deviceId, cursor.getInt(cursor.getColumnIndex("func_position")),
								cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getLong(cursor.getColumnIndex("server_id")),
								cursor.getLong(cursor.getColumnIndex("func_id")),
								cursor.getString(cursor.getColumnIndex("order_index")));

						funcs.add(func);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return funcs;
		}
	}

	/**
	 * Returns every function of one device, one FuncInfo per row and an empty list when there are
	 * none. deviceId is passed straight into each object.
	 */
	public ArrayList<FuncInfo> qryFuncs(long deviceId) {
		ArrayList<FuncInfo> funcs = new ArrayList<FuncInfo>();
		
		FuncInfo func = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_func", "device_id = " + deviceId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						func = new FuncInfo(cursor.getInt(cursor.getColumnIndex("func_code")), cursor.getInt(cursor.getColumnIndex("func_index")),
								cursor.getString(cursor.getColumnIndex("func_name")), cursor.getString(cursor.getColumnIndex("func_type")),
								cursor.getString(cursor.getColumnIndex("func_bgcolor")),
								cursor.getInt(cursor.getColumnIndex("func_size")), cursor.getString(cursor.getColumnIndex("func_storage_val")),
								deviceId, cursor.getInt(cursor.getColumnIndex("func_position")), cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getLong(cursor.getColumnIndex("server_id")),
								cursor.getLong(cursor.getColumnIndex("func_id")),cursor.getString(cursor.getColumnIndex("order_index")));
						funcs.add(func);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return funcs;
		}
	}
	
	/**
	 * Looks up by func_id and returns null when absent. It loops over the whole cursor, so if
	 * several rows matched, the last would be kept. Unlike qryFunc, device_id here is read from
	 * the row.
	 */
	public FuncInfo qryFuncById(long funcId) {
		FuncInfo func = null;
		
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_func", "func_id = " + funcId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						func = new FuncInfo(cursor.getInt(cursor.getColumnIndex("func_code")), cursor.getInt(cursor.getColumnIndex("func_index")), 
								cursor.getString(cursor.getColumnIndex("func_name")), cursor.getString(cursor.getColumnIndex("func_type")),
								cursor.getString(cursor.getColumnIndex("func_bgcolor")),
								cursor.getInt(cursor.getColumnIndex("func_size")), cursor.getString(cursor.getColumnIndex("func_storage_val")),
								cursor.getLong(cursor.getColumnIndex("device_id")), cursor.getInt(cursor.getColumnIndex("func_position")), cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getLong(cursor.getColumnIndex("server_id")),
								cursor.getLong(cursor.getColumnIndex("func_id")),cursor.getString(cursor.getColumnIndex("order_index")));
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return func;
		}
	}
	
	/**
	 * Returns the func_id of the first function of this type on the device, or -1 when there is
	 * none. The return inside try still runs the finally, so the cursor is closed on both paths.
	 */
	public long qryFuncIdByDeviceIdAndType(long deviceId, String funcType) {
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_func", "device_id = " + deviceId + " and func_type = '" + funcType + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					return cursor.getLong(cursor.getColumnIndex("func_id"));
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return -1;
		}
	}

	/**
	 * Returns the stored func_storage_val string rather than a FuncInfo. The result is null both
	 * when no row matches and when the stored value is null.
	 */
	public String qryFuncByDeviceIdAndType(long deviceId, String funcType) {
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_func", "device_id = " + deviceId + " and func_type = '" + funcType + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					return cursor.getString(cursor.getColumnIndex("func_storage_val"));
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return null;
		}
	}
	
	/**
	 * Deletes every function row of the device. Scene links that point at those func_ids are not
	 * removed here.
	 */
	public void removeDevFunc(long deviceId) {
		synchronized (syncObject) {
			dbHelp.delete("table_func", new String[]{"device_id"}, new String[]{String.valueOf(deviceId)});
		}
	}

	/**
	 * Deletes one function row by func_id, with no lower bound on funcCode or check that the
	 * function is custom.
	 */
	public void removeCustomDevFunc(long funcId) {
		synchronized (syncObject) {
			dbHelp.delete("table_func", new String[]{"func_id"}, new String[]{String.valueOf(funcId)});
		}
	}

	/**
	 * The recount reads the table after the device row is gone, so the deleted device no longer
	 * appears in obtainDevList. For example, a room with 3 devices ends with room_dev_count 2. dev
	 * must be non-null. The nested calls re-enter syncObject on this thread. Scene and
	 * switch-scene rows that refer to the device are left in place.
	 */
	public void delDev(DevInfo dev) {
		synchronized (syncObject) {
			//先删除设备关联功能
			removeDevFunc(dev.deviceId);

			//再删除设备
			dbHelp.delete("table_device", new String[]{"device_id"}, new String[]{String.valueOf(dev.deviceId)});

			//最后更新房间数
			ArrayList<DevInfo> devList = obtainDevList(dev.roomId);
			updateRoomDevCount(dev.roomId, devList.size());
		}
	}

	/**
	 * Each delDev rewrites room_dev_count for this room, stepping it down to 0, before the room
	 * row itself is deleted. The whole cascade holds syncObject, so no other method of this class
	 * runs in between. Scenes are not touched.
	 */
	public void delRoom(long roomId) {
		synchronized (syncObject) {
			//先删除房间下面设备
			ArrayList<DevInfo> devList = obtainDevList(roomId);
			for (DevInfo dev : devList) {
				delDev(dev);
			}

			//再删除房间
			dbHelp.delete("table_room", new String[]{"room_id"}, new String[]{String.valueOf(roomId)});
		}
	}

	/**
	 * Wipes rooms, devices, functions, scenes, scene links and switch scenes for every host. Each
	 * removal takes syncObject separately, so another thread's call may run between two of them.
	 * table_zk, the category and model caches and the automatic-scene tables are not cleared.
	 */
	public void clearAllRooms() {
		removeRoom();
		removeDev();
		removeDevFunc();
		removeScene();
		removeAssFuncScene();
		removeSwitchScene();
	}

	/**
	 * Per-host form of clearAllRooms: the same six tables, each cleared where zk_id equals zkId,
	 * each under its own lock.
	 */
	public void clearAllRooms(String zkId) {
		removeRoom(zkId);
		removeDev(zkId);
		removeDevFunc(zkId);
		removeScene(zkId);
		removeAssFuncScene(zkId);
		removeSwitchScene(zkId);
	}
	
	/**
	 * Same cascade as delRoom(long) using room.roomId, so room must be non-null.
	 */
	public void delRoom(RoomInfo room) {
		synchronized (syncObject) {
			//先删除房间下面设备
			ArrayList<DevInfo> devList = obtainDevList(room.roomId);
			for (DevInfo dev : devList) {
				delDev(dev);
			}

			//再删除房间
			dbHelp.delete("table_room", new String[]{"room_id"}, new String[]{String.valueOf(room.roomId)});
		}
	}

	/**
	 * Passing null for both the column and value arrays is how this class asks DBHelper to delete
	 * every row of a table. The other no-argument remove methods use the same form.
	 */
	public void removeRoom() {
		synchronized (syncObject) {
			dbHelp.delete("table_room", null, null);
		}
	}

	/**
	 * Deletes only the rooms of one host. Their devices stay until removeDev(zkId) runs, which
	 * clearAllRooms(zkId) does next.
	 */
	public void removeRoom(String zkId) {
		synchronized (syncObject) {
			dbHelp.delete("table_room", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Deletes every device row for all hosts. Functions stay unless removeDevFunc() is also
	 * called.
	 */
	public void removeDev() {
		synchronized (syncObject) {
			dbHelp.delete("table_device", null, null);
		}
	}

	public void removeDev(String zkId) {
		synchronized (syncObject) {
			dbHelp.delete("table_device", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Deletes every scene row for all hosts. Links in table_ass_func_scene are cleared separately
	 * by removeAssFuncScene().
	 */
	public void removeScene() {
		synchronized (syncObject) {
			dbHelp.delete("table_scene", null, null);
		}
	}

	public void removeScene(String zkId) {
		synchronized (syncObject) {
			dbHelp.delete("table_scene", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	public void removeDevFunc() {
		synchronized (syncObject) {
			dbHelp.delete("table_func", null, null);
		}
	}

	public void removeDevFunc(String zkId) {
		synchronized (syncObject) {
			dbHelp.delete("table_func", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/***************************************************************************************
	 ***************************		关联功能 					*************************
	 ***************************************************************************************/
	public void saveAssFuncScene(AssFuncScene conFunc) {
		// Any earlier link for the same scene and function is deleted first. Repeated saves of one
		// pair therefore leave one row rather than stacking copies. The new row's id is written
		// back into conFunc.afsId.
		if(conFunc == null) {
			return;
		}

		synchronized (syncObject) {
			removeAssFuncScene(conFunc.sceneId, conFunc.funcId);

			ContentValues values = new ContentValues();
			if(conFunc.afsId > 0) {
				values.put("afs_id", conFunc.afsId);
			}
			values.put("func_id", conFunc.funcId);
			values.put("room_id", conFunc.roomId);
			values.put("device_id", conFunc.deviceId);
			values.put("scene_id", conFunc.sceneId);
			values.put("afs_exe_order", conFunc.afsExeOrder);
			values.put("afs_interval", conFunc.afsInterval);
			values.put("zk_id", conFunc.zkId);
			values.put("server_id", conFunc.serverId);

			long id = dbHelp.insert("table_ass_func_scene", values);
			conFunc.afsId = id;
		}
	}
	
	/**
	 * Unlike the single save, this does no prior delete, so saving a pair that already exists adds
	 * a second row. No afsId values are written back, and a null list is ignored.
	 */
	public void saveAssFuncScene(ArrayList<AssFuncScene> conFuncs) {
		if(conFuncs == null) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for(AssFuncScene conFunc : conFuncs) {
				ContentValues values = new ContentValues();
				if(conFunc.afsId > 0) {
					values.put("afs_id", conFunc.afsId);
				}
				values.put("func_id", conFunc.funcId);
				values.put("room_id", conFunc.roomId);
				values.put("device_id", conFunc.deviceId);
				values.put("scene_id", conFunc.sceneId);
				values.put("afs_exe_order", conFunc.afsExeOrder);
				values.put("afs_interval", conFunc.afsInterval);
				values.put("zk_id", conFunc.zkId);
				values.put("server_id", conFunc.serverId);
				list.add(values);
			}

			dbHelp.insert("table_ass_func_scene", list);
		}
	}

	/**
	 * Writes server_id for one link by afs_id. As with scenes and rooms, there is no positive-id
	 * check.
	 */
	public void updateAsfServerId(long afsId, long serverId) {
		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("server_id", serverId);

			dbHelp.update("table_ass_func_scene", values, new String[]{"afs_id"}, new String[]{String.valueOf(afsId)});
		}
	}

	/**
	 * Pairs afsIds and serverIds by position; an empty afsIds or a size mismatch returns without
	 * writing.
	 */
	public void updateAsfServerId(ArrayList<Long> afsIds, ArrayList<Long> serverIds) {
		if(afsIds.size() <= 0 || afsIds.size() != serverIds.size()) {
			return;
		}

		synchronized (syncObject) {
			dbHelp.update("table_ass_func_scene", "server_id", "afs_id", serverIds, afsIds);
		}
	}

	/**
	 * Both columns must match, so only the link between this exact scene and function is deleted.
	 * Links of the same function to other scenes remain.
	 */
	public void removeAssFuncScene(long sceneId, long funcId) {
		synchronized (syncObject) {
			dbHelp.delete("table_ass_func_scene", new String[]{"scene_id", "func_id"}, 
					new String[]{String.valueOf(sceneId), String.valueOf(funcId)});
		}
	}
	
	/**
	 * Deletes every function link of one scene, whatever the device or function.
	 */
	public void removeAssFuncScene(long sceneId) {
		synchronized (syncObject) {
			dbHelp.delete("table_ass_func_scene", new String[]{"scene_id"},
					new String[]{String.valueOf(sceneId)});
		}
	}

	public void removeAssFuncScene() {
		synchronized (syncObject) {
			dbHelp.delete("table_ass_func_scene", null, null);
		}
	}

	public void removeAssFuncScene(String zkId) {
		synchronized (syncObject) {
			dbHelp.delete("table_ass_func_scene", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Returns every link of a scene, including its afs_id, so the objects can be passed on to
	 * updateAsfServerId.
	 */
	public ArrayList<AssFuncScene> qryAssFuncScene(long sceneId) {
		ArrayList<AssFuncScene> funcs = new ArrayList<AssFuncScene>();

		AssFuncScene func = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_ass_func_scene", "scene_id = " + sceneId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						func = new AssFuncScene(cursor.getLong(cursor.getColumnIndex("func_id")), cursor.getLong(cursor.getColumnIndex("room_id")), 
								cursor.getLong(cursor.getColumnIndex("scene_id")), cursor.getLong(cursor.getColumnIndex("device_id")),
								cursor.getInt(cursor.getColumnIndex("afs_exe_order")), cursor.getInt(cursor.getColumnIndex("afs_interval")),
								cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getLong(cursor.getColumnIndex("afs_id")));
						funcs.add(func);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return funcs;
		}
	}

	/**
	 * Narrows to one device within a scene. This overload's constructor call receives no afs_id
	 * column, so afsId holds whatever that constructor sets, not the stored id.
	 */
	public ArrayList<AssFuncScene> qryAssFuncScene(long sceneId, long deviceId) {
		ArrayList<AssFuncScene> funcs = new ArrayList<AssFuncScene>();

		AssFuncScene func = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_ass_func_scene", "scene_id = " + sceneId + " and device_id = " + deviceId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						func = new AssFuncScene(cursor.getLong(cursor.getColumnIndex("func_id")), cursor.getLong(cursor.getColumnIndex("room_id")),
								cursor.getLong(cursor.getColumnIndex("scene_id")), cursor.getLong(cursor.getColumnIndex("device_id")),
								cursor.getInt(cursor.getColumnIndex("afs_exe_order")), cursor.getInt(cursor.getColumnIndex("afs_interval")),
								cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getLong(cursor.getColumnIndex("server_id")));
						funcs.add(func);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return funcs;
		}
	}

	/***************************************************************************************
	 ***************************			开关场景 					*************************
	 ***************************************************************************************/
	public void saveSwitchScene(SwitchScene switchScene) {
		// Null input is ignored. A positive switchSceneId is stored as given, otherwise
		// switch_scene_id is not set. The id returned by dbHelp.insert is written back into
		// switchScene.switchSceneId.
		if(switchScene == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			if(switchScene.switchSceneId > 0) {
				values.put("switch_scene_id", switchScene.switchSceneId);
			}
			values.put("func_id", switchScene.funcId);
			values.put("room_id", switchScene.roomId);
			values.put("device_id", switchScene.deviceId);
			values.put("device_type", switchScene.deviceType);
			values.put("switch_device_id", switchScene.switchDeviceId);
			values.put("order_index", switchScene.orderIndex);
			values.put("zk_id", switchScene.zkId);
			values.put("func_des", switchScene.funcDes);
			values.put("server_id", switchScene.serverId);
			values.put("d_id", switchScene.dId);
			values.put("r_id", switchScene.rId);

			long id = dbHelp.insert("table_switch_scene", values);
			switchScene.switchSceneId = id;
		}
	}

	/**
	 * Batch form with the same columns, inserted in one call without writing ids back. A null list
	 * is ignored.
	 */
	public void saveSwitchScene(ArrayList<SwitchScene> switchFuncs) {
		if(switchFuncs == null) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for(SwitchScene switchFunc : switchFuncs) {
				ContentValues values = new ContentValues();
				if(switchFunc.switchSceneId > 0) {
					values.put("switch_scene_id", switchFunc.switchSceneId);
				}
				values.put("func_id", switchFunc.funcId);
				values.put("room_id", switchFunc.roomId);
				values.put("device_id", switchFunc.deviceId);
				values.put("device_type", switchFunc.deviceType);
				values.put("switch_device_id", switchFunc.switchDeviceId);
				values.put("order_index", switchFunc.orderIndex);
				values.put("zk_id", switchFunc.zkId);
				values.put("func_des", switchFunc.funcDes);
				values.put("server_id", switchFunc.serverId);
				values.put("d_id", switchFunc.dId);
				values.put("r_id", switchFunc.rId);
				list.add(values);
			}

			dbHelp.insert("table_switch_scene", list);
		}
	}

	/**
	 * Returns rows whose switch_scene_id equals the argument, which is also used as each result's
	 * id. server_id, d_id and r_id are read as strings.
	 */
	public ArrayList<SwitchScene> qrySwitchScene(long switchSceneId) {
		ArrayList<SwitchScene> funcs = new ArrayList<>();

		SwitchScene func = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_switch_scene", "switch_scene_id = " + switchSceneId);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						func = new SwitchScene(switchSceneId, cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getString(cursor.getColumnIndex("switch_device_id")),
								cursor.getString(cursor.getColumnIndex("order_index")), cursor.getString(cursor.getColumnIndex("device_type")), cursor.getLong(cursor.getColumnIndex("device_id")),
								cursor.getLong(cursor.getColumnIndex("func_id")), cursor.getLong(cursor.getColumnIndex("room_id")),
								cursor.getString(cursor.getColumnIndex("func_des")), cursor.getString(cursor.getColumnIndex("d_id")), cursor.getString(cursor.getColumnIndex("r_id")), cursor.getString(cursor.getColumnIndex("server_id")));
						funcs.add(func);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return funcs;
		}
	}

	/**
	 * Returns every switch-scene row of one host. zkId goes into each result from the argument,
	 * and switch_scene_id comes from the row.
	 */
	public ArrayList<SwitchScene> qrySwitchScene(String zkId) {
		ArrayList<SwitchScene> funcs = new ArrayList<>();

		SwitchScene func = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_switch_scene", "zk_id = '" + zkId + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						func = new SwitchScene(cursor.getLong(cursor.getColumnIndex("switch_scene_id")), zkId, cursor.getString(cursor.getColumnIndex("switch_device_id")),
								cursor.getString(cursor.getColumnIndex("order_index")), cursor.getString(cursor.getColumnIndex("device_type")), cursor.getLong(cursor.getColumnIndex("device_id")),
								cursor.getLong(cursor.getColumnIndex("func_id")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("func_des")),
								cursor.getString(cursor.getColumnIndex("d_id")), cursor.getString(cursor.getColumnIndex("r_id")), cursor.getString(cursor.getColumnIndex("server_id")));
						funcs.add(func);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return funcs;
		}
	}

	/**
	 * Deletes every switch-scene row for all hosts; used by clearAllRooms.
	 */
	public void removeSwitchScene() {
		synchronized (syncObject) {
			dbHelp.delete("table_switch_scene", null, null);
		}
	}

	public void removeSwitchScene(String zkId) {
		synchronized (syncObject) {
			dbHelp.delete("table_switch_scene", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/***************************************************************************************
	 ***************************			主机信息 					*************************
	 ***************************************************************************************/
	public void addZkInfo(ZkInfo zkIp) {
		// Replaces a host record: the row with the same zk_id is deleted, then a new one is
		// inserted. The delete takes the lock on its own before the insert's block, so another
		// thread could run between them. Any exception in either step is caught and dropped.
		// zk_dymKey is not written, so a replaced host has no stored key until updateDamKey runs
		// again.
		if(zkIp == null) {
			return;
		}

		try {
			removeZkInfo(zkIp.zkId);

			synchronized (syncObject) {
				ContentValues values = new ContentValues();
				values.put("zk_id", zkIp.zkId);
				values.put("zk_pwd", zkIp.zkPwd);
				values.put("zk_desc", zkIp.zkDesc);
				values.put("zk_enable", zkIp.zkEnable);
				values.put("zk_in_ip", zkIp.zkInIp);
				values.put("zk_out_ip", zkIp.zkOutIp);
				values.put("zk_pc_name", zkIp.zkPcName);
				values.put("zk_in_port", zkIp.zkInPort);
				values.put("zk_out_port", zkIp.zkOutPort);
				values.put("zk_login_time", zkIp.zkLoginTime);
				values.put("zk_config_max", zkIp.zkConfigMax);
				values.put("server_id", zkIp.serverId);


				long id = dbHelp.insert("table_zk", values);
				Logg.d(TAG, "id = " + id + ", zkIp.zkId = " + zkIp.zkId);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * String.valueOf turns a null zkId into the text null, so the delete then matches only a row
	 * whose zk_id is that literal text.
	 */
	public void removeZkInfo(String zkId) {
		synchronized (syncObject) {
			dbHelp.delete("table_zk", new String[]{"zk_id"}, new String[]{String.valueOf(zkId)});
		}
	}

	/**
	 * Sets zk_enable to N on every host except zkId, whose own flag is left as it is; pair with
	 * updateZkInfoStatus to enable the chosen one. For example, hosts A, B, C with zkId B leave B
	 * unchanged and write N to A and C. The ids are read under one lock and updated under a
	 * second.
	 */
	public void updateZkInfosExceptId(String zkId) {
		if(StringUtils.isEmpty(zkId)) {
			return;
		}

		ArrayList<String> zkIds = qryZkIds();
		if(zkIds != null) {
			synchronized (syncObject) {
				for(String id : zkIds) {
					if(!zkId.equals(id)) {
						ContentValues values = new ContentValues();
						values.put("zk_enable", "N");
						dbHelp.update("table_zk", values, new String[]{"zk_id"}, new String[]{id});
					}
				}
			}
		}
	}

	/**
	 * Writes any given value into zk_enable for one host. An empty zkId returns early, but value
	 * is not checked.
	 */
	public void updateZkInfoStatus(String zkId, String value) {
		if(StringUtils.isEmpty(zkId)) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("zk_enable", value);

			dbHelp.update("table_zk", values, new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Stores encodePwd as given; it must already be in the form that qryZkPwdId callers expect.
	 * Empty ids or passwords make this a no-op.
	 */
	public void updateZkPwd(String zkId, String encodePwd) {
		if(StringUtils.isEmpty(zkId) || StringUtils.isEmpty(encodePwd)) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("zk_pwd", encodePwd);

			dbHelp.update("table_zk", values, new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * The row must match both zkId and enable, so a host whose zk_enable differs from enable keeps
	 * its old zk_dymKey. An empty zkId or damKey returns without writing.
	 */
	public void updateDamKey(String zkId, String enable, String damKey) {
		if(StringUtils.isEmpty(zkId) || StringUtils.isEmpty(damKey)) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			values.put("zk_dymKey", damKey);
			dbHelp.update("table_zk", values, new String[]{"zk_id", "zk_enable"}, new String[]{zkId, enable});
		}
	}

	/**
	 * Returns the first zk_pwd for this host, or null when there is no row. Any exception during
	 * the query is swallowed and also yields null.
	 */
	public String qryZkPwdId(String zkId) {
		String zkPwd = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_zk", "zk_id = '" + zkId + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					zkPwd = cursor.getString(cursor.getColumnIndex("zk_pwd"));
				}
			} catch (Exception e) {

			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return zkPwd;
	}

	/**
	 * Builds a full ZkInfo, including zk_dymKey, for one host, taking the id from the argument. It
	 * returns null when there is no row or when the query throws.
	 */
	public ZkInfo qryZkInfoById(String zkId) {
		ZkInfo zkInfo = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_zk", "zk_id = '" + zkId + "'");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					zkInfo = new ZkInfo(zkId, cursor.getString(cursor.getColumnIndex("zk_pwd")),
							cursor.getString(cursor.getColumnIndex("zk_desc")),
							cursor.getString(cursor.getColumnIndex("zk_enable")),
							cursor.getString(cursor.getColumnIndex("zk_in_ip")),
							cursor.getString(cursor.getColumnIndex("zk_out_ip")),
							cursor.getString(cursor.getColumnIndex("zk_pc_name")),
							cursor.getInt(cursor.getColumnIndex("zk_in_port")),
							cursor.getInt(cursor.getColumnIndex("zk_out_port")),
							cursor.getString(cursor.getColumnIndex("zk_login_time")),
							cursor.getString(cursor.getColumnIndex("zk_config_max")),
							cursor.getString(cursor.getColumnIndex("zk_dymKey")),
							cursor.getLong(cursor.getColumnIndex("server_id")));
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return zkInfo;
	}

	/**
	 * Returns the first host whose zk_enable equals enable. For example, enable N gives the first
	 * host that updateZkInfosExceptId disabled. It returns null if none match or on any exception.
	 */
	public ZkInfo qryZkInfo(String enable) {
		ZkInfo zkInfo = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_zk", "zk_enable = '" + enable + "'");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					zkInfo = new ZkInfo(cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getString(cursor.getColumnIndex("zk_pwd")),
							cursor.getString(cursor.getColumnIndex("zk_desc")), enable, cursor.getString(cursor.getColumnIndex("zk_in_ip")),
							cursor.getString(cursor.getColumnIndex("zk_out_ip")), cursor.getString(cursor.getColumnIndex("zk_pc_name")),
							cursor.getInt(cursor.getColumnIndex("zk_in_port")), cursor.getInt(cursor.getColumnIndex("zk_out_port")), cursor.getString(cursor.getColumnIndex("zk_login_time")),
							cursor.getString(cursor.getColumnIndex("zk_config_max")), cursor.getString(cursor.getColumnIndex("zk_dymKey")),
							cursor.getLong(cursor.getColumnIndex("server_id")));
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return zkInfo;
	}
	
	/**
	 * A null where clause asks for every row of table_zk. On an exception the rows read so far are
	 * kept, so the list may be partial rather than empty.
	 */
	public ArrayList<ZkInfo> qryZkInfos() {
		ArrayList<ZkInfo> zkList = new ArrayList<ZkInfo>();

		ZkInfo zkInfo = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_zk", null);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						zkInfo = new ZkInfo(cursor.getString(cursor.getColumnIndex("zk_id")), cursor.getString(cursor.getColumnIndex("zk_pwd")),
								cursor.getString(cursor.getColumnIndex("zk_desc")), cursor.getString(cursor.getColumnIndex("zk_enable")), cursor.getString(cursor.getColumnIndex("zk_in_ip")),
								cursor.getString(cursor.getColumnIndex("zk_out_ip")), cursor.getString(cursor.getColumnIndex("zk_pc_name")),
								cursor.getInt(cursor.getColumnIndex("zk_in_port")), cursor.getInt(cursor.getColumnIndex("zk_out_port")), cursor.getString(cursor.getColumnIndex("zk_login_time")),
								cursor.getString(cursor.getColumnIndex("zk_config_max")), cursor.getString(cursor.getColumnIndex("zk_dymKey")),
								cursor.getLong(cursor.getColumnIndex("server_id")));
						zkList.add(zkInfo);
					}while(cursor.moveToNext());
				}
			} catch (Exception e) {

			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return zkList;
	}
	
	/**
	 * Returns the zk_id of every host, in cursor order. updateZkInfosExceptId walks this list, and
	 * on an exception it gets whatever ids were read before the failure.
	 */
	public ArrayList<String> qryZkIds() {
		ArrayList<String> zkList = new ArrayList<String>();

		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_zk", null);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						zkList.add(cursor.getString(cursor.getColumnIndex("zk_id")));
					}while(cursor.moveToNext());
				}
			} catch (Exception e) {

			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return zkList;
	}


	/***************************************************************************************
	 ***************************			通用设备 				*************************
	 ***************************************************************************************/
	public void addCommDevice(CommDevice commDev) {
		// Only common_device_id is put into the values, and only when positive. The id returned by
		// dbHelp.insert is written back into commDev.commDevId.
		if(commDev == null) {
			return;
		}

		synchronized (syncObject) {
			ContentValues values = new ContentValues();
			if(commDev.commDevId > 0) {
				values.put("common_device_id", commDev.commDevId);
			}

			long id = dbHelp.insert("table_common_device", values);
			commDev.commDevId = id;
		}
	}

	/***************************************************************************************
	 ***************************			设备型号 				*************************
	 ***************************************************************************************/

	/*** 缓存类别*/
	public void addDevCates(ArrayList<ModelData> datas) {
		// A null or empty list returns without touching the database. Rows are only appended, so
		// to replace the cached categories, call removeDevCates first.
		if(datas == null || datas.size() < 1) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for(ModelData data : datas) {
				ContentValues values = new ContentValues();
				values.put("category_code", data.category_code);
				values.put("category_name", data.category_name);
				values.put("category_sort", data.category_sort);
				list.add(values);
			}

			dbHelp.insert("table_dev_cate", list);
		}
	}
	
	/**
	 * Clears the whole category cache; obtainModelDataList returns an empty list until addDevCates
	 * runs again.
	 */
	public void removeDevCates() {
		synchronized (syncObject) {
			dbHelp.delete("table_dev_cate", null, null);
		}
	}

	/**
	 * Rebuilds every cached category row into a ModelData object, reading category_sort as an int.
	 * The list is in cursor order, not sorted by that field.
	 */
	public ArrayList<ModelData> obtainModelDataList() {
		ArrayList<ModelData> dataList = new ArrayList<ModelData>();
		
		ModelData data;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_dev_cate", null);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						data = new ModelData();
						data.category_code = cursor.getString(cursor.getColumnIndex("category_code"));
						data.category_name = cursor.getString(cursor.getColumnIndex("category_name"));
						data.category_sort = cursor.getInt(cursor.getColumnIndex("category_sort"));

						dataList.add(data);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return dataList;
	}

	/*** 缓存型号*/
	public void addDevModels(ArrayList<DevModelEle> models) {
		// A null or empty list returns early. Models are appended without a prior delete, so pair
		// this with removeModels to refresh the cache.
		if(models == null || models.size() < 1) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for (DevModelEle model : models) {
				ContentValues values = new ContentValues();
				values.put("server_id", model.server_id);
				values.put("category_code", model.category_code);
				values.put("device_code", model.device_code);
				values.put("device_type", model.device_type);
				values.put("device_name", model.device_name);
				values.put("device_icon", model.device_icon);
				values.put("control_model", model.control_model);
				values.put("device_order", model.device_order);
				list.add(values);
			}

			dbHelp.insert("table_dev_model", list);
		}
	}

	/**
	 * Deletes every cached model row; obtainModels and getModelsByCate return empty lists
	 * afterwards.
	 */
	public void removeModels() {
		synchronized (syncObject) {
			dbHelp.delete("table_dev_model", null, null);
		}
	}

	/**
	 * Reads every row of table_dev_model in cursor order. getModelsByCate is the form that filters
	 * on category_code.
	 */
	public ArrayList<DevModelEle> obtainModels(String cate) {
		ArrayList<DevModelEle> modelList = new ArrayList<DevModelEle>();

		DevModelEle model = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_dev_model", null);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						model = new DevModelEle(cursor.getString(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("category_code")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_name")), cursor.getString(cursor.getColumnIndex("device_icon")),
								cursor.getString(cursor.getColumnIndex("control_model")), cursor.getInt(cursor.getColumnIndex("device_order")));

						modelList.add(model);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return modelList;
	}

	/**
	 * Returns the cached models whose category_code equals cateCode, compared as quoted text, as
	 * one DevModelEle per row.
	 */
	public ArrayList<DevModelEle> getModelsByCate(String cateCode) {
		ArrayList<DevModelEle> modelList = new ArrayList<DevModelEle>();

		DevModelEle model = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_dev_model", "category_code = '" + cateCode + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						model = new DevModelEle(cursor.getString(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("category_code")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_name")), cursor.getString(cursor.getColumnIndex("device_icon")),
								cursor.getString(cursor.getColumnIndex("control_model")), cursor.getInt(cursor.getColumnIndex("device_order")));

						modelList.add(model);
					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return modelList;
	}

	/**查找已学习的红外转发设备*/
	public List<DevInfo> getStudyInfraredTrans(String zkId) {
		// Lists dev_Custom_infrareGate2 devices of a host whose study status is Y. Devices of that
		// type with any other status are left out.
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_type = 'dev_Custom_infrareGate2' and device_study_status = 'Y' and zk_id = '" + zkId + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
						dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
						devList.add(dev);

					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}

	/**查找全部红外转发设备*/
	public List<DevInfo> getAllInfraredTrans(String zkId) {
		// Same as getStudyInfraredTrans without the study-status filter, so every
		// dev_Custom_infrareGate2 device of the host is returned.
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_type = 'dev_Custom_infrareGate2' and zk_id = '" + zkId + "' ");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
						dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
						devList.add(dev);

					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}

	/**移除红外转发设备及其编码下的设备*/
	public void removeInfraredTrans(DevInfo deviceInfo) {
		// Deletes the transmitter row by id, then every device whose code extends the
		// transmitter's code. Functions of the deleted devices and room counts are not touched
		// here, unlike in delDev.
		synchronized (syncObject) {
			dbHelp.delete("table_device", new String[]{"device_id"}, new String[]{String.valueOf(deviceInfo.deviceId)});

			removeInfraredDevByCode(deviceInfo.deviceCode);
		}
	}
	
	/**
	 * Deletes device rows whose code starts with transCode but is not equal to it. For example,
	 * transCode A1 removes A1-1 and A1-2 but keeps A1 itself, and it matches across every host,
	 * since zk_id is not in the clause.
	 */
	public void removeInfraredDevByCode(String transCode) {
		synchronized (syncObject) {
			dbHelp.delete("table_device", "device_code != '" + transCode + "' and device_code like '" + transCode + "%'");
		}
	}

	/**
	 * Deletes every device whose device_route_index equals the argument, for all hosts and all
	 * device types.
	 */
	public void removeInfraredDevByType(String type) {
		synchronized (syncObject) {
			dbHelp.delete("table_device", "device_route_index = '" + type + "'");
		}
	}

	/**按路由索引查询红外设备*/
	public List<DevInfo> getInfraredDevsByType(String zkId, String routeIndex) {
		// Lists devices of type dev_Custom_infrare2, not the Gate2 transmitter type, that share a
		// route index under one host.
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_type = 'dev_Custom_infrare2' and device_route_index = '" + routeIndex + "' and zk_id = '" + zkId + "'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
						dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
						devList.add(dev);

					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}

	/**
	 * Prefix match on device_code with no host filter. Unlike removeInfraredDevByCode, a device
	 * whose code equals devCode exactly is included.
	 */
	public List<DevInfo> getInfraredDevsByCode(String devCode) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

		DevInfo dev = null;
		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_device", "device_type = 'dev_Custom_infrare2' and device_code like '" + devCode + "%'");
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dev = new DevInfo(cursor.getString(cursor.getColumnIndex("device_name")), cursor.getLong(cursor.getColumnIndex("room_id")), cursor.getString(cursor.getColumnIndex("device_type")),
								cursor.getString(cursor.getColumnIndex("device_study_status")), cursor.getString(cursor.getColumnIndex("device_route_index")), cursor.getString(cursor.getColumnIndex("device_ip")),
								cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getLong(cursor.getColumnIndex("server_id")), cursor.getString(cursor.getColumnIndex("zk_id")),
								cursor.getString(cursor.getColumnIndex("device_code")), cursor.getString(cursor.getColumnIndex("device_storage_index")), cursor.getLong(cursor.getColumnIndex("device_id")));
						dev.port = cursor.getInt(cursor.getColumnIndex("device_port"));
						dev.strDid = cursor.getString(cursor.getColumnIndex("device_did"));
						dev.deviceDescription = cursor.getString(cursor.getColumnIndex("device_description"));
						devList.add(dev);

					}while(cursor.moveToNext());
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return devList;
	}

	/***************************************************************************************
	 *************************** 自动场景 关联功能表 table_ass_autoscene_func ****************************
	 ***************************************************************************************/
	public void clearAssAutosceneFuncByZkId(String zkId) {
		// Deletes one host's rows in table_ass_autoscene_func. saveAssAutosceneFunc only appends,
		// so clearing first is what replaces a host's set.
		synchronized (syncObject) {
			dbHelp.delete("table_ass_autoscene_func", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Each AssAutosceneFunc supplies its own ContentValues through convert2Values, so the column
	 * mapping lives in that class. A null or empty list returns early.
	 */
	public void saveAssAutosceneFunc(List<AssAutosceneFunc> dataList) {
		if(dataList == null || dataList.size() < 1) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for (AssAutosceneFunc data : dataList) {
				ContentValues funcValues = data.convert2Values();
				list.add(funcValues);
			}

			dbHelp.insert("table_ass_autoscene_func", list);
		}
	}

	/**
	 * Returns one AssAutosceneFunc per row of the host, or an empty list when there are none.
	 */
	public List<AssAutosceneFunc> qryAssAutosceneFuncByZkId(String zkId) {
		List<AssAutosceneFunc> dataList = new ArrayList<>();

		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_ass_autoscene_func", "zk_id = '" + zkId + "'");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						// The constructor reads the cursor's current row, so it has to run before
						// moveToNext advances to the next one.
						dataList.add(new AssAutosceneFunc(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return dataList;
	}

	/***************************************************************************************
	 ***************************** 自动任务表 table_auto_task ********************************
	 ***************************************************************************************/
	public void clearAutoTaskByZkId(String zkId) {
		// Removes one host's rows in table_auto_task, so that a following saveAutoTask does not
		// duplicate them.
		synchronized (syncObject) {
			dbHelp.delete("table_auto_task", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Converts each task with convert2Values and inserts the whole batch in one call. A null or
	 * empty list returns without writing.
	 */
	public void saveAutoTask(List<AutoTask> dataList) {
		if(dataList == null || dataList.size() < 1) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for (AutoTask data : dataList) {
				ContentValues values = data.convert2Values();
				list.add(values);
			}

			dbHelp.insert("table_auto_task", list);
		}
	}

	/**
	 * Each AutoTask is built from the cursor's current row, one per table_auto_task row for the
	 * host.
	 */
	public List<AutoTask> qryAutoTaskByZkId(String zkId) {
		List<AutoTask> dataList = new ArrayList<>();

		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_auto_task", "zk_id = '" + zkId + "'");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dataList.add(new AutoTask(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return dataList;
	}

	/***************************************************************************************
	 *************************** 任务关联场景表 table_task_scene ************************
	 ***************************************************************************************/
	public void clearTaskSceneByZkId(String zkId) {
		// Removes one host's task-to-scene rows, the step that lets saveTaskScene replace rather
		// than add.
		synchronized (syncObject) {
			dbHelp.delete("table_task_scene", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Appends TaskScene rows, each built by its own convert2Values. A null or empty list returns
	 * early.
	 */
	public void saveTaskScene(List<TaskScene> dataList) {
		if(dataList == null || dataList.size() < 1) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for (TaskScene data : dataList) {
				ContentValues values = data.convert2Values();
				list.add(values);
			}

			dbHelp.insert("table_task_scene", list);
		}
	}

	/**
	 * Returns one TaskScene per row of the host, built straight from the cursor, or an empty list
	 * when none exist.
	 */
	public List<TaskScene> qryTaskSceneByZkId(String zkId) {
		List<TaskScene> dataList = new ArrayList<>();

		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_task_scene", "zk_id = '" + zkId + "'");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dataList.add(new TaskScene(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return dataList;
	}

	/***************************************************************************************
	 *************************** 自动场景 table_auto_scene **********************************
	 ***************************************************************************************/
	public void clearAutoSceneByZkId(String zkId) {
		// Removes one host's automatic scenes. Their conditions and function links live in other
		// tables and need their own clear calls.
		synchronized (syncObject) {
			dbHelp.delete("table_auto_scene", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Appends AutoScene rows produced by convert2Values in one insert call. A null or empty list
	 * returns without writing.
	 */
	public void saveAutoScene(List<AutoScene> dataList) {
		if(dataList == null || dataList.size() < 1) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for (AutoScene data : dataList) {
				ContentValues values = data.convert2Values();
				list.add(values);
			}

			dbHelp.insert("table_auto_scene", list);
		}
	}

	/**
	 * Returns one AutoScene per row of the host, each built from the cursor's current row.
	 */
	public List<AutoScene> qryAutoSceneByZkId(String zkId) {
		List<AutoScene> dataList = new ArrayList<>();

		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_auto_scene", "zk_id = '" + zkId + "'");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dataList.add(new AutoScene(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return dataList;
	}

	/***************************************************************************************
	 *************************** 自动场景 条件表 table_condition ****************************
	 ***************************************************************************************/
	public void clearConditionByZkId(String zkId) {
		// Removes one host's rows in table_condition, so that the next saveCondition does not
		// duplicate them.
		synchronized (syncObject) {
			dbHelp.delete("table_condition", new String[]{"zk_id"}, new String[]{zkId});
		}
	}

	/**
	 * Appends Condition rows built by convert2Values. A null or empty list returns without
	 * touching the table.
	 */
	public void saveCondition(List<Condition> dataList) {
		if(dataList == null || dataList.size() < 1) {
			return;
		}

		ArrayList<ContentValues> list = new ArrayList<>();
		synchronized (syncObject) {
			for (Condition data : dataList) {
				ContentValues values = data.convert2Values();
				list.add(values);
			}

			dbHelp.insert("table_condition", list);
		}
	}

	/**
	 * Returns one Condition per row of the host, or an empty list when there are none.
	 */
	public List<Condition> qryConditionByZkId(String zkId) {
		List<Condition> dataList = new ArrayList<>();

		Cursor cursor = null;
		synchronized (syncObject) {
			try {
				cursor = dbHelp.query("table_condition", "zk_id = '" + zkId + "'");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dataList.add(new Condition(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return dataList;
	}

	/**
	 * Used by the Logg.d calls above. Being a static final constant, it is set before any instance
	 * exists despite sitting at the end of the class.
	 */
	private static final String TAG = "DBManager";
}
