/*
 * Settings screen that sits inside a HomeActivity: it builds four fixed-height lists of setting
 * rows and sends each tap to another screen, a confirmation dialog or a host query. Replies come
 * back as messages, to MyHandler (download, upload, security switch, version, DNS) or to
 * anfangHandler (security state on resume). Both handlers update the shared application fields,
 * the security row in settingInfos1 and the connect button. A configuration download is written to
 * DBManager on a background thread that reports back with INSERT_CONFIG_FINISH. An upload gathers
 * every local table for the current dev_key and afterwards writes the returned server ids back
 * onto local rows. initView must run before any request, since it creates the handler and the
 * adapters these paths touch; the receiver registered in initData is released in onDestroy.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.os.Build;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.SettingInfo;
import com.elneria.tfzniot.models.SwitchScene;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.models.http.DonwloadConfigInfo;
import com.elneria.tfzniot.models.http.SceneFunc;
import com.elneria.tfzniot.models.http.TableDevEle;
import com.elneria.tfzniot.models.http.TableFunc;
import com.elneria.tfzniot.models.http.TableRoom;
import com.elneria.tfzniot.models.http.TableScene;
import com.elneria.tfzniot.models.http.TableSwchScene;
import com.elneria.tfzniot.models.http.param.USceneFunc;
import com.elneria.tfzniot.models.http.param.USceneFunc2;
import com.elneria.tfzniot.models.http.param.UTableDev;
import com.elneria.tfzniot.models.http.param.UTableDev2;
import com.elneria.tfzniot.models.http.param.UTableFunc;
import com.elneria.tfzniot.models.http.param.UTableFunc2;
import com.elneria.tfzniot.models.http.param.UTableRoom;
import com.elneria.tfzniot.models.http.param.UTableRoom2;
import com.elneria.tfzniot.models.http.param.UTableScene;
import com.elneria.tfzniot.models.http.param.UTableScene2;
import com.elneria.tfzniot.models.http.param.UploadConfigInfo;
import com.elneria.tfzniot.models.http.param.UploadConfigResult;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.service.asynctask.AsyncImageLoaderManager;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.activitymanage.ActivityTaskManager;
import com.elneria.tfzniot.ui.adapter.SettingAdapter;
import com.elneria.tfzniot.ui.widget.BonyConnBtn;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DataCleanManager;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {
    /**
     * setting提供的广播接收的action
     */
    public static final String EXCHANGE_HOST = "com.elneria.tfzniot.ui.exchangehost";
    /**
     * Reply codes for security requests. anfangHandler handles OUTER and INNER the same way, and
     * onResume only ever sends INNER. settingSecur passes OPEN or CLOSE as the reply code, so
     * MyHandler knows which state to apply without reading the payload.
     */
    public static final int OUTER_ANFANG_SUCCESS = 0x40003;
    public static final int INNER_ANFANG_SUCCESS = 0x40004;
    public static final int OPEN_ANFANG_SUCCESS = 0x40005;
    public static final int CLOSE_ANFANG_SUCCESS = 0x40006;
    /**
     * Reply codes for two debug-only rows in list3; MyHandler turns their string payload into text
     * shown by showTipDialog.
     */
    public static final int GET_VERSION = 0x50001;
    public static final int GET_DNS = 0x50002;
    /**
     * Codes for the configuration sync: DOWN_LOAD_CONFIG carries the downloaded tables, SAVE_MANY
     * the upload result, and INSERT_CONFIG_FINISH reports that the background database write ran
     * to the end.
     */
    private static final int DOWN_LOAD_CONFIG = 0x10001;
    private static final int SAVE_MANY = 0x10002;
    private static final int INSERT_CONFIG_FINISH = 0x10003;
    /**
     * Row height in dp; invalidateHeight and exitDebug give each list this value times its row
     * count as a fixed height.
     */
    public static final int SETTING_ITEM_HEIGHT = 60;

    ListView list1;
    ListView list2;
    ListView list3;
    ListView list4;
    /**
     * Registered in initData for EXCHANGE_HOST and unregistered in onDestroy.
     */
    HostExchangeReceiver receiver;

    /**
     * Receives the replies of every request started with handler as its target; the download
     * thread also reaches the UI only by sending messages here.
     */
    class MyHandler extends CommonHandler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_LOAD_CONFIG :
                    final DonwloadConfigInfo configInfo = (DonwloadConfigInfo)msg.obj;
                    // Only a non-null reply whose code equals "0" is written to the database;
                    // anything else closes the progress dialog and shows the failure toast.
                    if(configInfo != null && "0".equals(configInfo.code)){
                        // The writes run on a new thread so the long run of DBManager calls does
                        // not block this handler. The thread ends by sending INSERT_CONFIG_FINISH
                        // on success or DOWN_LOAD_CONFIG on failure.
                        new Thread(){

                            @Override
                            public void run() {
                                // Any exception that escapes the steps below stops the rest of the
                                // sequence at that point, for example a NumberFormatException from
                                // a blank or non-numeric id.
                                try {
                                //清除房间
                                DBManager.getInstance().clearAllRooms(application.dev_key);
                                //更新密码
                                DBManager.getInstance().updateZkPwd(application.dev_key, configInfo.pass);
                                //保存房间
                                if(configInfo.table_room != null){
                                    ArrayList<RoomInfo> rooms = new ArrayList<>();
                                    for(TableRoom tableRoom : configInfo.table_room){
                                        // room_dev_count is parsed with Integer.parseInt and
                                        // server_id and room_id with Long.parseLong, all without a
                                        // guard, so one malformed room aborts the whole sync
                                        // through the outer catch. A room_id of "12" becomes 12L
                                        // and is kept as the local room id, the same value devices
                                        // below carry in their room_id.
                                        rooms.add(new RoomInfo(tableRoom.room_name, tableRoom.room_icon, tableRoom.room_ir_index, Integer.parseInt(tableRoom.room_dev_count), Long.parseLong(tableRoom.server_id), application.dev_key, Long.parseLong(tableRoom.room_id)));
                                    }
                                    // Each batch save is skipped when its converted list is empty.
                                    if(rooms.size() > 0){
                                        DBManager.getInstance().addRoom(rooms);
                                    }
                                }

                                //保存设备
                                if(configInfo.table_device != null){
                                    ArrayList<DevInfo> devs = new ArrayList<>();
                                    for(TableDevEle tableDev : configInfo.table_device){
                                        // Devices lacking room_id, server_id or device_id are
                                        // skipped entirely, because those three are parsed as
                                        // longs below.
                                        if(StringUtils.isEmpty(tableDev.room_id)
                                                || StringUtils.isEmpty(tableDev.server_id)
                                                || StringUtils.isEmpty(tableDev.device_id)){
                                            continue;
                                        }
                                        // Unlike rooms, each device has its own try, so a bad
                                        // number in one device drops only that device and the loop
                                        // goes on, for example a device_storage_index of "x". An
                                        // empty storage index is stored as null; any other value
                                        // goes through parseInt and back, so "07" is stored as
                                        // "7".
                                        try{
                                            DevInfo devInfo = new DevInfo(tableDev.device_name, Long.parseLong(tableDev.room_id), tableDev.device_type, tableDev.device_study_status, tableDev.device_route_index, tableDev.device_ip, tableDev.device_icon, Long.parseLong(tableDev.server_id), application.dev_key,
                                                    tableDev.device_code, StringUtils.isEmpty(tableDev.device_storage_index) ? null : String.valueOf(Integer.parseInt(tableDev.device_storage_index)), Long.parseLong(tableDev.device_id), tableDev.device_did, tableDev.device_port);
                                            // deviceDescription is not a constructor argument, so
                                            // it is copied onto the object separately.
                                            devInfo.deviceDescription = tableDev.device_description;
                                            devs.add(devInfo);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    if(devs.size() > 0){
                                        // Exceptions from addDev are discarded, so the sync
                                        // continues with functions even if the device batch
                                        // failed.
                                        try{
                                            DBManager.getInstance().addDev(devs);
                                        }catch(Exception e){
                                        }
                                    }
                                }


                                //保存功能键
                                if(configInfo.table_func != null){
                                    ArrayList<FuncInfo> funcs = new ArrayList<>();
                                    for(TableFunc tableFunc : configInfo.table_func){
                                        // An empty func_code, func_size or func_position defaults
                                        // to 0, and an empty order_index to "". func_index,
                                        // device_id, server_id and func_id are parsed without a
                                        // guard, so a blank one aborts the sync.
                                        funcs.add(new FuncInfo(StringUtils.isEmpty(tableFunc.func_code) ? 0 : Integer.parseInt(tableFunc.func_code), Integer.parseInt(tableFunc.func_index), tableFunc.func_name, tableFunc.func_type, tableFunc.func_bgcolor, StringUtils.isEmpty(tableFunc.func_size) ? 0 : Integer.parseInt(tableFunc.func_size), tableFunc.func_storage_val, Long.parseLong(tableFunc.device_id), StringUtils.isEmpty(tableFunc.func_position) ? 0 : Integer.parseInt(tableFunc.func_position), application.dev_key, Long.parseLong(tableFunc.server_id), Long.parseLong(tableFunc.func_id), TextUtils.isEmpty(tableFunc.order_index) ? "" : tableFunc.order_index));
                                        Logg.d("WOWO", "tableFunc.orderIndex = " + (TextUtils.isEmpty(tableFunc.order_index) ? "" : tableFunc.order_index));
                                    }
                                    if(funcs.size() > 0){
                                        DBManager.getInstance().addDevFunc(funcs);
                                    }
                                }

                                //保存场景
                                if(configInfo.table_scene != null){
                                    ArrayList<SceneInfo> scenes = new ArrayList<>();
                                    for(TableScene tableScene : configInfo.table_scene){
                                        // scene_id fills both id positions of SceneInfo; the
                                        // scene's server_id from the reply is not read here.
                                        scenes.add(new SceneInfo(tableScene.scene_name, tableScene.scene_icon, Long.parseLong(tableScene.scene_id), application.dev_key, 0, Long.parseLong(tableScene.scene_id)));
                                    }
                                    if(scenes.size() > 0){
                                        DBManager.getInstance().addScene(scenes);
                                    }
                                }

                                //关联
                                if(configInfo.table_ass_func_scene != null){
                                    ArrayList<AssFuncScene> assfs = new ArrayList<>();
                                    for(SceneFunc assf : configInfo.table_ass_func_scene){
                                        // All six id fields of a link are parsed as longs. The two
                                        // zero arguments are fixed values, not taken from the
                                        // reply.
                                        assfs.add(new AssFuncScene(Long.parseLong(assf.func_id), Long.parseLong(assf.room_id), Long.parseLong(assf.scene_id), Long.parseLong(assf.device_id), 0, 0, application.dev_key, Long.parseLong(assf.server_id), Long.parseLong(assf.afs_id)));
                                    }
                                    if(assfs.size() > 0){
                                        DBManager.getInstance().saveAssFuncScene(assfs);
                                    }
                                }

                                //情景开关
                                if(configInfo.table_switch_scene != null){
                                    ArrayList<SwitchScene> sws = new ArrayList<>();
                                    for(TableSwchScene tsw : configInfo.table_switch_scene){
                                        // switch_scene_id, device_id and room_id are parsed as
                                        // longs, 0L fills one id position, and the remaining
                                        // fields, server_id included, are passed on as strings.
                                        sws.add(new SwitchScene(Long.parseLong(tsw.switch_scene_id), application.dev_key, tsw.switch_device_id, tsw.order_index, tsw.device_type, Long.parseLong(tsw.device_id), 0L, Long.parseLong(tsw.room_id), tsw.func_des, tsw.d_id, tsw.r_id, tsw.server_id));
                                    }
                                    if(sws.size() > 0){
                                        DBManager.getInstance().saveSwitchScene(sws);
                                    }
                                }

                                //自动任务部分
                                DBManager.getInstance().clearAssAutosceneFuncByZkId(application.dev_key);
                                if (configInfo.table_ass_autoscene_func != null && configInfo.table_ass_autoscene_func.size() > 0) {
                                    DBManager.getInstance().saveAssAutosceneFunc(configInfo.table_ass_autoscene_func);
                                }
                                DBManager.getInstance().clearAutoTaskByZkId(application.dev_key);
                                if (configInfo.table_auto_task != null && configInfo.table_auto_task.size() > 0) {
                                    DBManager.getInstance().saveAutoTask(configInfo.table_auto_task);
                                }
                                DBManager.getInstance().clearTaskSceneByZkId(application.dev_key);
                                if (configInfo.table_task_scene != null && configInfo.table_task_scene.size() > 0) {
                                    DBManager.getInstance().saveTaskScene(configInfo.table_task_scene);
                                }
                                DBManager.getInstance().clearAutoSceneByZkId(application.dev_key);
                                if (configInfo.table_auto_scene != null && configInfo.table_auto_scene.size() > 0) {
                                    DBManager.getInstance().saveAutoScene(configInfo.table_auto_scene);
                                }
                                DBManager.getInstance().clearConditionByZkId(application.dev_key);
                                if (configInfo.table_condition != null && configInfo.table_condition.size() > 0) {
                                    DBManager.getInstance().saveCondition(configInfo.table_condition);
                                }

                                // Sent only after every step above has finished without an
                                // escaping exception.
                                handler.sendEmptyMessage(INSERT_CONFIG_FINISH);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A null reply object takes the failure branch, which closes the dialog.
                                    handler.sendEmptyMessage(DOWN_LOAD_CONFIG);
                                }
                            }
                        }.start();
                    }else{
                        closeMyProgressDialog();
                        showRightPopToast(topLayout, "同步失败", Color.GREEN);
                    }
                    break;
                // Upload reply: a row value of 0 or more counts as success. The server id returned
                // for each row is then written onto the local row that has the id the upload sent.
                case SAVE_MANY :
                    UploadConfigResult result = (UploadConfigResult)msg.obj;
                    if(result.row >= 0){
                        //update room ids
                        for(UTableRoom2 uroom : result.table_room){
                            // Rooms and scenes are updated with one call per row. Devices,
                            // functions and links are first gathered into two parallel lists,
                            // where index i of the id list pairs with index i of the server id
                            // list; a device 5 returned with server_id 901 sits at the same index
                            // in both.
                            DBManager.getInstance().updateRoomServerId(Long.parseLong(uroom.room_id), Long.parseLong(uroom.server_id));
                        }
                        //update dev ids
                        ArrayList<Long> device_ids = new ArrayList<>();
                        ArrayList<Long> device_server_ids = new ArrayList<>();
                        for(UTableDev2 udev : result.table_device){
                            device_ids.add(Long.parseLong(udev.device_id));
                            device_server_ids.add(Long.parseLong(udev.server_id));
                        }
                        DBManager.getInstance().updateDevServerId(device_ids, device_server_ids);
                        //update func ids
                        ArrayList<Long> func_ids = new ArrayList<>();
                        ArrayList<Long> func_server_ids = new ArrayList<>();
                        for(UTableFunc2 func : result.table_func){
                            func_ids.add(Long.parseLong(func.func_id));
                            func_server_ids.add(Long.parseLong(func.server_id));
                        }
                        DBManager.getInstance().updateFuncServerId(func_ids, func_server_ids);
                        //update scene ids
                        for(UTableScene2 scene : result.table_scene){
                            DBManager.getInstance().updateSceneServerId(Long.parseLong(scene.scene_id), Long.parseLong(scene.server_id));
                        }
                        //update asf ids
                        ArrayList<Long> afs_ids = new ArrayList<>();
                        ArrayList<Long> afs_server_ids = new ArrayList<>();
                        for(USceneFunc2 afs : result.table_ass_func_scene){
                            afs_ids.add(Long.parseLong(afs.afs_id));
                            afs_server_ids.add(Long.parseLong(afs.server_id));
                        }
                        DBManager.getInstance().updateAsfServerId(afs_ids, afs_server_ids);

                        // The progress dialog opened by confirmUploadDialog is closed on both
                        // outcomes; on failure the server's mess text is shown instead.
                        closeMyProgressDialog();
                        showRightPopToast(topLayout, "上传完成", Color.GREEN);
                    }else{
                        closeMyProgressDialog();
                        showRightPopToast(topLayout, "" + result.mess, Color.GREEN);
                    }
                    break;
                // Closes the progress dialog opened in confirmDownloadDialog. The room and scene
                // update broadcasts go out only after a completed write, never on the failure
                // path.
                case INSERT_CONFIG_FINISH :
                    closeMyProgressDialog();
                    showRightPopToast(topLayout, "同步完成", Color.GREEN);
                    //通知更新房间
                    Intent intent = new Intent();
                    intent.setAction("com.elneria.tfzniot.ui.updateroom");
                    sendBroadcast(intent);
                    //通知更新情景
                    Intent intent2 = new Intent();
                    intent2.setAction("com.elneria.tfzniot.ui.updatepattern");
                    sendBroadcast(intent2);
                    break;
                // Reply to settingSecur(false). It clears the shared flag and row 1 of list1, the
                // security-mode row, then broadcasts the close action, a broadcast anfangHandler
                // never sends.
                case CLOSE_ANFANG_SUCCESS : //解除安防成功
                    application.isSecur = false;
                    settingInfos1.get(1).isOpen = false;
                    adapter1.notifyDataSetChanged();

                    //通知解除安防
                    Intent in2 = new Intent();
                    in2.setAction("com.elneria.tfzniot.closesecurity");
                    sendBroadcast(in2);
                    break;
                // Reply to settingSecur(true); the same steps as the close case, with the flag set
                // to true and the security action broadcast.
                case OPEN_ANFANG_SUCCESS : //布防安防成功
                    application.isSecur = true;
                    settingInfos1.get(1).isOpen = true;
                    adapter1.notifyDataSetChanged();
                    Intent in = new Intent();
                    in.setAction("com.elneria.tfzniot.security");
                    sendBroadcast(in);
                    break;
                case GET_VERSION :
                    // The version string is cut into four two-character groups joined by dots, so
                    // "01020304" is shown as 01.02.03.04. It needs at least eight characters,
                    // since the last substring reads up to index 8.
                    String versionCode = (String)msg.obj;
                    if(!TextUtils.isEmpty(versionCode)){
                        Logg.d("BaseActivity", "application.versionCode = " + versionCode);
                        showTipDialog(versionCode.substring(0, 2) + "." + versionCode.substring(2, 4) + "." + versionCode.substring(4, 6) + "." + versionCode.substring(6, 8), 200);
                    }
                    break;
                case GET_DNS :
                    String ips = (String)msg.obj;
                    if(!TextUtils.isEmpty(ips) && ips.length() == 48){
                        StringBuffer sb = new StringBuffer();
                        for(int i = 0;i < 4;i++){
                            String tmp = ips.substring(i * 12, i * 12 + 12);
                            int ip1 = Integer.parseInt(tmp.substring(0, 2), 16);
                            int ip2 = Integer.parseInt(tmp.substring(2, 4), 16);
                            int ip3 = Integer.parseInt(tmp.substring(4, 6), 16);
                            int ip4 = Integer.parseInt(tmp.substring(6, 8), 16);
                            int port = Integer.parseInt(tmp.substring(10, 12) + tmp.substring(8, 10), 16);
                            sb.append(ip1 + "." + ip2 + "." + ip3 + "." + ip4 + ":" + port + "\n");
                        }
                        // 260dp, taller than the 200dp version dialog, to hold the four address
                        // lines.
                        showTipDialog(sb.toString(), 260);
                    }
                    break;
            }
        }

    }
    //----------------------------------------------------------list1--------
    ArrayList<SettingInfo> settingInfos1 = null;
    //----------------------------------------------------------list2--------
    ArrayList<SettingInfo> settingInfos2 = null;
    //----------------------------------------------------------list3--------
    ArrayList<SettingInfo> settingInfos3 = null;
    //----------------------------------------------------------list4--------
    ArrayList<SettingInfo> settingInfos4 = null;
    /**
     * Kept as fields so the handlers can call notifyDataSetChanged after changing a row's isOpen
     * or description.
     */
    SettingAdapter adapter1 = null;
    SettingAdapter adapter2 = null;
    SettingAdapter adapter3 = null;
    SettingAdapter adapter4 = null;

    /**
     * Builds all four lists with their click routing, then creates handler and sizes the lists.
     * The position switches rely on the order in which rows are added, so inserting a row shifts
     * every later case.
     */
    @Override
    public void initView() {
        // this view corresponds to "setting.xml"
        setContentView(R.layout.setting);

        list1 = (ListView) findViewById(R.id.setting_list1);
        settingInfos1 = new ArrayList<>();
        settingInfos1.add(new SettingInfo("主机管理", "", R.drawable.ic_host));
        // Index 1 is the row whose isOpen both handlers set; moving it breaks the security
        // display.
        settingInfos1.add(new SettingInfo("安防模式", "", R.drawable.ic_anfang));
        settingInfos1.add(new SettingInfo("情景模式配置", "", R.drawable.ic_contextual));
        settingInfos1.add(new SettingInfo("情景开关配置", "", R.drawable.ic_contextual_switch));
        settingInfos1.add(new SettingInfo("上传配置", "将配置数据导入", R.drawable.ic_upload));
        settingInfos1.add(new SettingInfo("下载配置", "", R.drawable.ic_download));
        settingInfos1.add(new SettingInfo("红外发射器", "", R.drawable.ic_host));
        settingInfos1.add(new SettingInfo("Wifi配网", "", R.drawable.ic_connect_pattern));
        settingInfos1.add(new SettingInfo("Zigbee学习", "", R.drawable.ic_connect_pattern));
        adapter1 = new SettingAdapter(this, settingInfos1);
        adapter1.setSettingIndex(0x1001);
        list1.setAdapter(adapter1);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Case numbers equal the indices of the rows added above.
                switch (position) {
                    case 0 : //主机管理
                        jumpToPage(HostManagerActivity.class);
                        break;
                    case 2 : //情景模式配置
                        jumpToPage(SettingContextualActivity.class);
                        break;
                    case 3 : //情景开关模式配置
                        jumpToPage(SettingSwitchContextualActivity.class);
                        break;
                    case 4 : //上传配置
                        confirmUploadDialog();
                        break;
                    case 5 : //下载配置
                        confirmDownloadDialog();
                        break;
                    case 6 : //红外发射器
                        jumpToPage(InfraredTransActivity.class);
                        break;
                    case 7 : //Wifi配网
                        jumpToPage(WifiDevListActivity.class);
                        break;
                }
            }
        });

        list2 = (ListView) findViewById(R.id.setting_list2);
        settingInfos2 = new ArrayList<>();
        settingInfos2.add(new SettingInfo("密码管理", "修改管理密码", R.drawable.ic_pwd_manager));
        settingInfos2.add(new SettingInfo("临时密码", "为您的访客创建临时密码", R.drawable.ic_temp_pwd));
        adapter2 = new SettingAdapter(this, settingInfos2);
        list2.setAdapter(adapter2);
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                switch (position) {
                    case 0 :
                        jumpToPage(ModifyPwdActivity.class);
                        break;
                    case 1 :
                        jumpToPage(TempPwdActivity.class);//临时密码功能
                        break;
                }
            }
        });

        // Read once per initView. Only a value of exactly 1 adds the five debug rows, so cases 2
        // to 5 of the list3 switch can only be reached in debug mode.
        int isDebug = SystemPreference.getInt(this, "is_debug");
        //----------------------------list3-----------
        list3 = (ListView) findViewById(R.id.setting_list3);
        settingInfos3 = new ArrayList<>();
        settingInfos3.add(new SettingInfo("连接模式", "根据您的实际情况选择合适的连接方式", R.drawable.ic_connect_pattern));
        settingInfos3.add(new SettingInfo("恢复出厂设置", "", R.drawable.ic_rollback));
        if(isDebug == 1){
            // onResume rewrites this description at index 2 with the current Constants.NET_HOST,
            // so a changed address shows when the user returns to this screen.
            settingInfos3.add(new SettingInfo("修改服务器地址", "当前服务器地址：" + Constants.NET_HOST, R.drawable.ic_rollback));
            settingInfos3.add(new SettingInfo("查询主机DNS", "查询主机DNS访问的服务器IP地址", R.drawable.ic_rollback));
            settingInfos3.add(new SettingInfo("设置主机DNS", "设置主机DNS访问的服务器IP地址", R.drawable.ic_rollback));
            settingInfos3.add(new SettingInfo("查询中控版本号", "查询主机固件版本号", R.drawable.ic_rollback));
            settingInfos3.add(new SettingInfo("调试模式", "", R.drawable.ic_rollback));
        }
        adapter3 = new SettingAdapter(this, settingInfos3);
        adapter3.setSettingIndex(0x1003);
        list3.setAdapter(adapter3);
        list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0 :
                        jumpToPage(ConnectPatternListActivity.class);
                        break;
                    case 1 :
                        confirmCleanData();
                        break;
                    case 2 : //修改服务器地址

                        jumpToPage(ModifyServerIpActivity.class);
                        break;
                    case 3 : //查询DNS
                        // The connection type picks where the request goes: connectType 0x1002
                        // uses netHost and netRemoteport, and any other value uses host and
                        // remoteport. hostport and zk are the same either way, and the reply comes
                        // to MyHandler as GET_DNS. The version query, settingSecur and onResume
                        // choose their target the same way.
                        showProgressDialog("查询服务器DNS");
                        if(Constants.getInstance().connectType == 0x1002){
                            ApiClient.queryDNSReq(handler, GET_DNS, application.netHost, application.netRemoteport, application.hostport, zk);
                        }else{
                            ApiClient.queryDNSReq(handler, GET_DNS, application.host, application.remoteport, application.hostport, zk);
                        }
                        break;
                    case 4 : //设置DNS
                        jumpToPage(SettingDNSActivity.class);
                        break;
                    case 5 : //查询中控版本号
                        showProgressDialog("查询中控版本");
                        if(Constants.getInstance().connectType == 0x1002){
                            ApiClient.getVersionCmdReq(handler, GET_VERSION, application.netHost, application.netRemoteport, application.hostport, zk);
                        }else{
                            ApiClient.getVersionCmdReq(handler, GET_VERSION, application.host, application.remoteport, application.hostport, zk);
                        }
                        break;
                }
            }
        });
        //----------------------------list4-----------
        list4 = (ListView) findViewById(R.id.setting_list4);
        settingInfos4 = new ArrayList<>();
        settingInfos4.add(new SettingInfo("关于", "", R.drawable.ic_version));
        adapter4 = new SettingAdapter(this, settingInfos4);
        list4.setAdapter(adapter4);
        list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0 :
                        jumpToPage(AboutActivity.class);
                        break;
                }
            }
        });

        // The click is handed to the enclosing HomeActivity, so this activity must be hosted in
        // one for the cast to succeed.
        connectBtn = (BonyConnBtn)findViewById(R.id.bony_connect_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getParent()).toConnect();
            }
        });

        // Assigned before any row can be tapped, because every ApiClient call and the download
        // thread post their results to this handler.
        handler = new MyHandler();

        topLayout = (RelativeLayout)findViewById(R.id.top_rlayout);

        // Runs last because it multiplies by each list's size, so all four data lists must already
        // be filled.
        invalidateHeight();
    }

    @Override
    public void initData() {
        //receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXCHANGE_HOST);
        receiver = new HostExchangeReceiver();
        // On Android 13 (TIRAMISU) and later the receiver is registered as not exported, so only
        // broadcasts from this app reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Turns debug mode off. It stores 0 so later initView calls skip the debug rows, cuts list3
     * back to its two base rows, and shrinks its height to match, from seven rows of 60dp to two.
     */
    public void exitDebug(){
        SystemPreference.setInt(this, "is_debug", 0);
        showRightPopToast(topLayout, "关闭调试模式", Color.GREEN);
        settingInfos3.clear();
        settingInfos3.add(new SettingInfo("连接模式", "根据您的实际情况选择合适的连接方式", R.drawable.ic_connect_pattern));
        settingInfos3.add(new SettingInfo("恢复出厂设置", "", R.drawable.ic_rollback));
        adapter3.notifyDataSetChanged();
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)list3.getLayoutParams();
        lp3.height = DensityUtil.dip2px(ctx, SETTING_ITEM_HEIGHT) * settingInfos3.size();
        list3.setLayoutParams(lp3);
    }

    /**
     * invalidate list height
     */
    private void invalidateHeight(){
        // Gives every list a fixed height of SETTING_ITEM_HEIGHT dp times its row count, so all
        // rows show at once. With nine rows in list1 and dip2px returning 120 for 60dp, list1
        // becomes 1080px tall. The layout params are cast to LinearLayout.LayoutParams, so each
        // list must sit directly in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)list1.getLayoutParams();
        lp.height = DensityUtil.dip2px(ctx, SETTING_ITEM_HEIGHT) * settingInfos1.size();
        list1.setLayoutParams(lp);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)list2.getLayoutParams();
        lp2.height = DensityUtil.dip2px(ctx, SETTING_ITEM_HEIGHT) * settingInfos2.size();
        list2.setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)list3.getLayoutParams();
        lp3.height = DensityUtil.dip2px(ctx, SETTING_ITEM_HEIGHT) * settingInfos3.size();
        list3.setLayoutParams(lp3);
        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams)list4.getLayoutParams();
        lp4.height = DensityUtil.dip2px(ctx, SETTING_ITEM_HEIGHT) * settingInfos4.size();
        list4.setLayoutParams(lp4);
    }

    HashMap<String, HashMap<String, Long>> devKeyCodeFuncIdMap = new HashMap<>();
    HashMap<Long, Integer> roomSortNumMap = new HashMap<>();
    HashMap<Long, Long> devRoomMap = new HashMap<>();
    HashMap<Long, TableDevEle> tDevMap = new HashMap<>();
    HashMap<Long, Long> funcDevIdMap = new HashMap<>();
    HashMap<Long, Integer> funcStatusMap = new HashMap<>();
    HashMap<Long, TableScene> tSceneMap = new HashMap<>();

    /**
     * Asks before a sync that wipes local data in favour of the cloud copy. Confirming closes this
     * dialog, shows the progress dialog and requests the tables, whose reply reaches MyHandler as
     * DOWN_LOAD_CONFIG.
     */
    private void confirmDownloadDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.com_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tip);
        titleText.setText("提示");
        tipText.setText("抹掉数据以同步云端配置?");
        // Width is 80% of the stored screenWidth preference, so 1080 gives 864px; height is 200dp
        // converted to pixels.
        dialog = CommonUtil.showDialog(this,view,(int)(SystemPreference.getInt(this, "screenWidth") *0.8),DensityUtil.dip2px(ctx, 200));

        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmBtn.setText("同步");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                // Only a null dev_key is rejected here, while the upload and reset dialogs also
                // reject an empty one. With no key the dialog just closes and nothing is
                // requested.
                if(application.dev_key != null){
                    showMyProgressDialog("同步配置");
                    try {
                        //下载配置
                        ApiClient.getTableByKey(handler, DOWN_LOAD_CONFIG, Des3.encode(application.dev_key), Constants.GET_TABLE_URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Password-gated upload of the whole local configuration for the current dev_key; the reply
     * comes back to MyHandler as SAVE_MANY.
     */
    private void confirmUploadDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tip);
        final TextView pwdEdit = (TextView)view.findViewById(R.id.pwd_edit);

        titleText.setText("上传配置信息");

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
                if(!StringUtils.isEmpty(application.dev_key)){
                    try {
                        ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                        String pwd = zkInfo.zkPwd;
                        // When no password is stored, an encoded fixed default is used instead.
                        // Both sides pass through Des3.encode, so the typed text is compared only
                        // in its encoded form.
                        if(StringUtils.isEmpty(pwd)){
                            pwd = Des3.encode("123456");
                        }
                        // A wrong password only shows a toast and keeps the dialog open, so the
                        // user can try again.
                        if(pwd.equals(Des3.encode(pwdEdit.getText().toString()))){
                            closeDialog();
                            showMyProgressDialog("上传配置");
                            //现在确认上传
                            UploadConfigInfo param = new UploadConfigInfo();
                            param.zk_id = Des3.encode(application.dev_key);
                            // The password is sent in its encoded form, not as typed.
                            param.password = pwd;

                            param.table_room = new ArrayList<>();
                            param.table_device = new ArrayList<>();
                            param.table_func = new ArrayList<>();
                            param.table_scene = new ArrayList<>();
                            param.table_ass_func_scene = new ArrayList<>();
                            param.table_switch_scene = new ArrayList<>();

                            ArrayList<RoomInfo> roomList = DBManager.getInstance().obtainRoomList(application.dev_key);
                            //加入一个默认房间,roomId=0
                            roomList.add(new RoomInfo("", "", "", 0, 0L, "", 0L));
                            for(RoomInfo room : roomList){
                                if(room.roomId > 0){
                                    param.table_room.add(new UTableRoom(room.roomIrIndex, room.roomId, null, room.roomDevCount, room.roomIcon, room.roomName, room.zkId));
                                }
                                // Devices are read per room and functions per device, so a
                                // function is uploaded only when its device belongs to a listed
                                // room or to room 0.
                                ArrayList<DevInfo> devList = DBManager.getInstance().obtainDevList(room.roomId);
                                for(DevInfo devInfo : devList){
                                    param.table_device.add(new UTableDev(devInfo.zkId, devInfo.deviceType, devInfo.deviceIp, devInfo.deviceStudyStatus, "", devInfo.deviceDescription, 0, null, devInfo.deviceStorageIndex, devInfo.deviceCode, devInfo.roomId, devInfo.deviceId, devInfo.deviceRouteIndex, 0, devInfo.deviceName, devInfo.deviceIcon, devInfo.deviceOrderNum, "", devInfo.strDid, devInfo.port));
                                    ArrayList<FuncInfo> funcInfoList = DBManager.getInstance().qryFuncs(devInfo.deviceId);
                                    for(FuncInfo func : funcInfoList){
                                        param.table_func.add(new UTableFunc(String.valueOf(func.funcSize), func.zkId, func.funcName, func.funcbgcolor, func.funcType, null, String.valueOf(func.funcCode), func.deviceId, func.funcStorageVal, func.funcId, String.valueOf(func.funcIndex), func.position, func.orderIndex));
                                    }
                                }
                            }

                            ArrayList<SceneInfo> patternList = DBManager.getInstance().obtainSceneList(application.dev_key);
                            for(SceneInfo scene : patternList){
                                param.table_scene.add(new UTableScene(scene.sceneId, String.valueOf(scene.sceneIndex), scene.sceneExeTime, scene.sceneIcon, scene.sceneName, null, scene.zkId));
                                // Function links are read per scene, so only links of scenes
                                // returned for this dev_key are sent.
                                ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(scene.sceneId);
                                for(AssFuncScene afs : afsList){
                                    param.table_ass_func_scene.add(new USceneFunc(afs.afsId, String.valueOf(afs.afsInterval), afs.sceneId, afs.roomId, String.valueOf(afs.afsExeOrder), String.valueOf(afs.deviceId), afs.funcId, null, afs.zkId));
                                }
                            }
                            // Switch scenes are read per dev_key, and their numeric ids are turned
                            // into strings for the request.
                            ArrayList<SwitchScene> ssList = DBManager.getInstance().qrySwitchScene(application.dev_key);
                            for(SwitchScene ss : ssList){
                                param.table_switch_scene.add(new TableSwchScene(String.valueOf(ss.switchSceneId), ss.serverId, String.valueOf(ss.roomId), ss.switchDeviceId, ss.funcDes, String.valueOf(ss.deviceId), ss.dId, ss.deviceType, ss.orderIndex, ss.rId));
                            }

                            Logg.d("BaseActivity", "saveMany....");
                            //再加入自动任务部分后上传
                            param.table_ass_autoscene_func = DBManager.getInstance().qryAssAutosceneFuncByZkId(application.dev_key);
                            param.table_auto_task = DBManager.getInstance().qryAutoTaskByZkId(application.dev_key);
                            param.table_task_scene = DBManager.getInstance().qryTaskSceneByZkId(application.dev_key);
                            param.table_auto_scene = DBManager.getInstance().qryAutoSceneByZkId(application.dev_key);
                            param.table_condition = DBManager.getInstance().qryConditionByZkId(application.dev_key);
                            // The server ids in the reply are applied in MyHandler's SAVE_MANY
                            // case.
                            ApiClient.saveMany(handler, SAVE_MANY, param, Constants.SAVE_MANY_URL);
                        }else{
                            CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
                        }
                    } catch (Exception e) {
                        // A missing ZkInfo row, an encode failure or a database error ends here
                        // with the failure toast while the dialog stays open.
                        e.printStackTrace();
                        CommonUtil.showToast(ctx, "同步失败", Color.GREEN);
                    }
                }
            }
        });

        dialog = new Dialog(this,R.style.dialog);
        // Built directly rather than through CommonUtil.showDialog, and touching outside cannot
        // dismiss it; same 80% width and 200dp height.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int)(SystemPreference.getInt(ctx, "screenWidth") *0.8), DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Factory reset behind the same password check as the upload. On a match it clears the app
     * data, releases the image loader and finishes every tracked activity, and only then kills the
     * process.
     */
    private void confirmCleanData() {
        View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tip);
        final TextView pwdEdit = (TextView)view.findViewById(R.id.pwd_edit);

        titleText.setText("恢复出厂设置");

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

                if(!StringUtils.isEmpty(application.dev_key)){
                    // Any exception in this block is ignored, with no toast, and the dialog is
                    // left as it was.
                    try {
                        ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                        String pwd = zkInfo.zkPwd;
                        if(StringUtils.isEmpty(pwd)){
                            pwd = Des3.encode("123456");
                        }
                        if(pwd.equals(Des3.encode(pwdEdit.getText().toString()))){
                            closeDialog();
                            DataCleanManager.cleanApplicationData(ctx);
                            AsyncImageLoaderManager.getInstance().release();
                            // Activities listed in Constants are finished and the name list
                            // cleared first. ActivityTaskManager then closes its own set, and
                            // killProcess comes last.
                            for(Activity act : Constants.getInstance().activityList){
                                act.finish();
                            }
                            Constants.getInstance().activityNameList.clear();
                            ActivityTaskManager.getInstance().closeAllActivity();
                            CommonUtil.killProcess();
                        }else{
                            CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        dialog = new Dialog(this,R.style.dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int)(SystemPreference.getInt(ctx, "screenWidth") *0.8), DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends a security on or off command only when isGettedDamKey is true; otherwise nothing is
     * sent and no reply follows. The reply code chosen from isOpen tells MyHandler which state to
     * apply.
     */
    public void settingSecur(boolean isOpen){
        int setting = isOpen ? OPEN_ANFANG_SUCCESS : CLOSE_ANFANG_SUCCESS;
        if(application.isGettedDamKey){
            if(Constants.getInstance().connectType == 0x1002){
                ApiClient.settingSecurity(handler, setting, application.netHost, application.netRemoteport, application.hostport, application.zk, isOpen);
            }else{
                ApiClient.settingSecurity(handler, setting, application.host, application.remoteport, application.hostport, application.zk, isOpen);
            }
        }
    }

    @Override
    protected void onResume() {
        // The connect button is drawn at once from the shared flags, then the current security
        // state is requested; anfangHandler applies the answer and redraws the button. The server
        // row is updated only when list3 has at least three rows, that is in debug mode.
        super.onResume();
        //获取安防状态
        //update connect
        if(application.isGettedDamKey){
            if(Constants.getInstance().connectType == 0x1002){
                connectBtn.setIcon(R.drawable.connect_sucess);
            }else{
                connectBtn.setIcon(R.drawable.inner_connect_sucess);
            }
            if(application.isSecur){
                connectBtn.setStatus("安防模式", Color.parseColor("#666666"));
            }else{
                connectBtn.setStatus("", Color.parseColor("#666666"));
            }
            if(Constants.getInstance().connectType == 0x1002){
                ApiClient.querySecurity(anfangHandler, INNER_ANFANG_SUCCESS, application.netHost, application.netRemoteport, application.hostport, application.zk);
            }else{
                ApiClient.querySecurity(anfangHandler, INNER_ANFANG_SUCCESS, application.host, application.remoteport, application.hostport, application.zk);
            }
        }else{
            connectBtn.setIcon(R.drawable.connect_failed);
            connectBtn.setStatus("", Color.parseColor("#666666"));
        }
        if(settingInfos3.size() >= 3){
            settingInfos3.get(2).settingDesc = "当前服务器地址：" + Constants.NET_HOST;
            adapter3.notifyDataSetChanged();
        }
    }

    protected class HostExchangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For EXCHANGE_HOST it asks the parent HomeActivity to connect again, so this too
            // needs a HomeActivity parent.
            if(intent.getAction().equals(EXCHANGE_HOST)){
                ((HomeActivity)getParent()).toConnect();
            }
        }
    }

    /**
     * Handles only the security query sent from onResume. A Security value of 1 turns the mode on
     * and broadcasts the security action. Any other value, or no Security key, turns it off
     * without a close broadcast.
     */
    private Handler anfangHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OUTER_ANFANG_SUCCESS:
                case INNER_ANFANG_SUCCESS:
                    Bundle bundle = msg.getData();
                    if(bundle != null && bundle.containsKey("Security")){
                        int secur = bundle.getInt("Security");
                        if(1 == secur ){
                            application.isSecur = true;
                            settingInfos1.get(1).isOpen = true;
                            adapter1.notifyDataSetChanged();
                            Intent in = new Intent();
                            in.setAction("com.elneria.tfzniot.security");
                            sendBroadcast(in);
                        }else{
                            application.isSecur = false;
                            settingInfos1.get(1).isOpen = false;
                            adapter1.notifyDataSetChanged();
                        }
                    }else{
                        application.isSecur = false;
                        settingInfos1.get(1).isOpen = false;
                        adapter1.notifyDataSetChanged();
                    }
                    //更新bonyconnect
                    if(application.isGettedDamKey){
                        if(Constants.getInstance().connectType == 0x1002){
                            connectBtn.setIcon(R.drawable.connect_sucess);
                        }else{
                            connectBtn.setIcon(R.drawable.inner_connect_sucess);
                        }
                        if(application.isSecur){
                            connectBtn.setStatus("安防模式", Color.parseColor("#666666"));
                        }else{
                            connectBtn.setStatus("", Color.parseColor("#666666"));
                        }
                    }else{
                        connectBtn.setIcon(R.drawable.connect_failed);
                        connectBtn.setStatus("", Color.parseColor("#666666"));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    /**
     * tip dialog
     */
    private void showTipDialog(String tip, int heightDp){
        // Used by the version and DNS replies. heightDp sets the dialog height, and the layout's
        // only button is cancel, which closes it.
        View view = LayoutInflater.from(this).inflate(R.layout.tip_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tip);

        titleText.setText("提示");
        tipText.setText(tip);
        dialog = CommonUtil.showDialog(this,view,(int)(SystemPreference.getInt(this, "screenWidth") *0.8),DensityUtil.dip2px(ctx, heightDp));

        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes to confirmExit instead of the default finish.
        confirmExit();
    }

    /**
     * Its single View parameter matches the signature that an android:onClick layout attribute
     * requires.
     */
    public void querySecurityMsg(View v){
        jumpToPage(MessageListActivity.class);
    }
}
