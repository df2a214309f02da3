/*
 * Lets the user pick a device model from a category list and add it to a room. initData requests
 * the category catalogue over HTTP and rewrites the local database only when the server reports a
 * newer version; either way it then fills the list from the database. Each model pick reaches
 * MyHandler as a DEV_SELECTED message, which builds curSelectedDev. toSaveDev then stores that
 * device at once, or first collects an address through a picker activity (completed in
 * onActivityResult), an address dialog or the infrared popup. Every completed path inserts the
 * device when its roomId is not negative, then either broadcasts it (fromTag 20001) or raises the
 * room's device count, and finishes.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.categorymodel.DevModelEle;
import com.elneria.tfzniot.logic.categorymodel.IListCateModel;
import com.elneria.tfzniot.logic.categorymodel.ListCateModelParam;
import com.elneria.tfzniot.logic.categorymodel.ListCateModelResult;
import com.elneria.tfzniot.logic.categorymodel.ModelData;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.AddDevCateAdapter;
import com.elneria.tfzniot.ui.widget.customview.DevManageDrawerMenu;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;
import com.elneria.tfzniot.utils.linxin.InfraredDevTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddDevActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "AddDevActivity";
    /**
     * Request codes for the picker activities. onActivityResult switches on these to learn which
     * picker answered, so a code passed to startActivityForResult needs a matching case there.
     */
    public static final int CAC_REQ = 0x1001;
    public static final int CAC_MEDIA_REQ = 0x1006;
    public static final int CAC_GREE_REQ = 0x1007;
    public static final int DEV_WARM_REQ = 0x1002;
    public static final int DEV_YLTEMP_REQ = 0x1003;
    public static final int DEV_LAN_SHE_WIND_REQ = 0x1005;
    public static final int DEV_WARM_HL_REQ = 0x1004;
    public static final int CAC_H2M1_REQ = 0x1010;
    public static final int DEV_LAN_SHE_KD_WIND_REQ = 0x1011;
    public static final int DEV_MUSIC_REQ = 0x1008;
    public static final int DEV_WENKONGQ_HL_REQ = 0x1009;
    public static final int DEV_NEWWIND_AIDISHI_REQ = 0x1012;
    public static final int DEV_WARM_FERROLI_REQ = 0x1013;
    /**
     * Success result code that several pickers are checked against. The HL warm, both LanShe wind
     * and HL thermostat cases test 1001 instead, and the Aidishi case tests 1012, so a picker's
     * result code must match what its own case tests.
     */
    public static final int RESULT_CODE = 0x2711;

    EditText devNameText;
    View topLayout;
    RecyclerView devCateRecycleView;
    AddDevCateAdapter mCateAdpater;
    /**
     * Room taken from the "room" extra. Every save path reads its roomId and roomDevCount, so it
     * must be set before a model is picked or saved.
     */
    RoomInfo currentRoomInfo;
    /**
     * Message code handled by MyHandler for a model pick; arg1 is read as the category index and
     * arg2 as the model index inside that category.
     */
    public static final int DEV_SELECTED = 0x0201;
    /**
     * Backing list shared with mCateAdpater; invalidateData refills this same instance so the
     * adapter stays bound to it.
     */
    ArrayList<ModelData> modelDatas;
    /**
     * Device built from the last successful pick; null until then. toSaveDev, the dialogs and the
     * result handlers all fill in and store this one object.
     */
    DevInfo curSelectedDev;

    boolean isHaveZJT=false;
    DevInfo devZJT=null;
    /**
     * Value of the caller's "tag" extra; 20001 makes every save path broadcast the new device
     * instead of updating the room's device count in the database.
     */
    int fromTag;
    Retrofit mRetrofit;

    @Override
    public void initView() {
        setContentView(R.layout.add_dev);
        // The handler must exist before the adapter is built, because it is passed to the adapter
        // as the channel for selection messages.
        handler = new MyHandler();
        devNameText = (EditText) findViewById(R.id.dev_name_text);
        topLayout = findViewById(R.id.top_rlayout);
        devCateRecycleView = (RecyclerView) findViewById(R.id.dev_cate_list);
        devCateRecycleView.setLayoutManager(new LinearLayoutManager(this));
        modelDatas = new ArrayList<>();
        mCateAdpater = new AddDevCateAdapter(ctx, modelDatas, handler);
        devCateRecycleView.setAdapter(mCateAdpater);
    }

    @Override
    public void initData() {
        // Three-second connect, read and write timeouts keep the wait short; a timeout lands in
        // onFailure, which still loads the cached catalogue.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .build();
        // Gson turns the reply into a ListCateModelResult; IListCateModel calls resolve against
        // Constants.BASE_URL.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        // Locally stored catalogue version. It is sent to the server and compared with the reply's
        // version to decide whether to refresh, and it is final so the callback can read it.
        final int versionNum = SystemPreference.getInt(ctx, "version_num");
        // The request carries the local version as a string plus a fixed second argument.
        ListCateModelParam param = new ListCateModelParam(String.valueOf(versionNum), "souxin");
        // All extras are optional here; without a bundle the room stays null and fromTag stays 0,
        // so a save would take the count-update branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentRoomInfo = (RoomInfo) bundle.getSerializable("room");
            isHaveZJT=bundle.getBoolean("isHaveZJT");
            devZJT= (DevInfo) bundle.getSerializable("zjt");
            fromTag=bundle.getInt("tag");
        }
        IListCateModel cateModel = mRetrofit.create(IListCateModel.class);
        Call<ListCateModelResult> call = cateModel.queryListCateModel(param);
        // enqueue runs the call in the background, and Retrofit on Android delivers both callbacks
        // on the main thread, so they can update the adapter directly.
        call.enqueue(new Callback<ListCateModelResult>() {
            @Override
            public void onResponse(Call<ListCateModelResult> call, Response<ListCateModelResult> response) {
                // body() is null for a non-success response, which falls to the else branch; the
                // list is still reloaded from the database below.
                ListCateModelResult result = response.body();
                if (result != null) {
                    Logg.d(TAG, result.code + " , " + result.versionNum);
                    ArrayList<ModelData> modelDatas = result.data;
                    if (modelDatas != null) {
                        Logg.d(TAG,"modelDatas.size() = " + modelDatas.size());
                        // The local catalogue is replaced only when the server sends at least one
                        // category and a strictly newer version. For example, local 3 and server 4
                        // refreshes, while server 3 or an empty list keeps the cached rows.
                        if (modelDatas.size() > 0 && versionNum
                                < result.versionNum) {
                            // Old categories and models are deleted before the new ones are
                            // written, so the tables hold only the new version; the stored version
                            // number is raised before the inserts.
                            DBManager.getInstance().removeDevCates();
                            DBManager.getInstance().removeModels();
                            SystemPreference.setInt(ctx, "version_num",
                                    result.versionNum);
                            DBManager.getInstance().addDevCates(modelDatas);
                            // Models arrive nested inside each category and are written in a
                            // second pass; a category with a null model list adds no models.
                            for (ModelData data : modelDatas) {
                                ArrayList<DevModelEle> devModels = data.devmodelList;
                                if (devModels != null) {
                                    Logg.d(TAG,"devModels.size() = " + devModels.size());
                                    DBManager.getInstance().addDevModels
                                            (devModels);
                                }
                            }
                        }
                    }
                } else {
                    Logg.d(TAG, "result is null");
                }
                // Reached after every response, whether it refreshed or not, so the screen always
                // shows what the database holds.
                ArrayList<ModelData> datas = DBManager.getInstance().obtainModelDataList();
                invalidateData(datas);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Shows the failure message in a toast, then falls back to the stored catalogue,
                // so the list still fills offline if an earlier run saved one.
                Toast.makeText(getApplicationContext(), "请求异常：" + t.getMessage(), Toast.LENGTH_LONG).show();
                Logg.d(TAG,t.getMessage()+"");
                ArrayList<ModelData> datas = DBManager.getInstance().obtainModelDataList();
                invalidateData(datas);
            }
        });
    }

    /**
     * Attaches each category's models from the database by category_code, then swaps the
     * categories into the shared list. A null or empty argument changes nothing, so a failed load
     * leaves the previous list on screen.
     */
    private void invalidateData(ArrayList<ModelData> datas) {
        if (datas != null && datas.size() > 0) {
            for (ModelData data : datas) {
                ArrayList<DevModelEle> models = DBManager
                        .getInstance().getModelsByCate(data.category_code);
                // A category with no stored models keeps whatever devmodelList the loaded object
                // already had.
                if (models != null && models.size() > 0) {
                    data.devmodelList = new ArrayList<>();
                    data.devmodelList.addAll(models);
                }
            }
            // Clearing and refilling the same list instead of assigning a new one keeps the
            // adapter's reference valid before notifyDataSetChanged.
            modelDatas.clear();
            modelDatas.addAll(datas);
            mCateAdpater.notifyDataSetChanged();
        }
    }

    /**
     * Click handler for the save button. With no model picked, it only shows the choose-a-device
     * toast. Otherwise it binds the device to the room and the typed name, rejects an empty name
     * or a duplicate of a one-per-room type, then either hands off to a type-specific picker,
     * dialog or popup (each saves later) or saves at once.
     */
    public void toSaveDev(View view) {
        boolean isSaved = false;
        if (curSelectedDev != null) {
            // Resets the pick flag that MyHandler set before the object is stored or handed on.
            curSelectedDev.isChoose =false;
            // Binds the device to the current room, overwriting the roomId it was built with.
            curSelectedDev.roomId = currentRoomInfo.roomId;
            // The typed name replaces the model name, so later steps append their addresses to
            // what the user entered.
            curSelectedDev.deviceName = devNameText.getText().toString();
            if(StringUtils.isEmpty(curSelectedDev.deviceName)){
                showRightPopToast(topLayout, "请输入设备名称", Color.GREEN);
                return;
            }
            // Each type listed in this chain may exist only once per room. queryZjt looks up
            // devices of that type in this room, and any hit aborts with a toast before anything
            // is stored.
            if("dev_GanYing".equals(curSelectedDev.deviceType)){
                ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_GanYing", curSelectedDev.roomId);
                if (zjtDev != null && zjtDev.size() > 0) {
                    showRightPopToast(topLayout, "不能重复添加温湿度", Color.GREEN);
                    return;
                }
            }else if("dev_GasSensor".equals(curSelectedDev.deviceType)){
                ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_GasSensor", curSelectedDev.roomId);
                if (zjtDev != null && zjtDev.size() > 0) {
                    showRightPopToast(topLayout, "不能重复添加燃气", Color.GREEN);
                    return;
                }
            }else if("dev_WXGasSensor".equals(curSelectedDev.deviceType)){
                ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_WXGasSensor", curSelectedDev.roomId);
                if (zjtDev != null && zjtDev.size() > 0) {
                    showRightPopToast(topLayout, "不能重复添加燃气", Color.GREEN);
                    return;
                }
            }else if("dev_guanggan".equals(curSelectedDev.deviceType)){
                ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_guanggan", curSelectedDev.roomId);
                if (zjtDev != null && zjtDev.size() > 0) {
                    showRightPopToast(topLayout, "不能重复添加光感", Color.GREEN);
                    return;
                }
            }else if("dev_Camera".equals(curSelectedDev.deviceType)){
            ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_Camera", curSelectedDev.roomId);
            if (zjtDev != null && zjtDev.size() > 0) {
                showRightPopToast(topLayout, "不能重复添加摄像头", Color.GREEN);
                return;
            }
        }else if("dev_Camera_NewFeature".equals(curSelectedDev.deviceType)){
                ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_Camera_NewFeature", curSelectedDev.roomId);
                if (zjtDev != null && zjtDev.size() > 0) {
                    showRightPopToast(topLayout, "不能重复添加摄像头", Color.GREEN);
                    return;
                }
            }else if("dev_Camera_xm".equals(curSelectedDev.deviceType)){
                ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_Camera_xm", curSelectedDev.roomId);
                if (zjtDev != null && zjtDev.size() > 0) {
                    showRightPopToast(topLayout, "不能重复添加摄像头", Color.GREEN);
                    return;
                }
            }

            // The types below need an address before they can be stored. Each branch returns, so
            // the direct save at the end never runs for them; the save happens later in
            // onActivityResult, in a dialog or in the popup.
            if ("dev_CenterAirCondition".equals(curSelectedDev.deviceType)
                    ||"dev_CenterAirCondition_DAKIN".equals(curSelectedDev.deviceType)
                    ||"dev_CenterAirConditionSX".equals(curSelectedDev.deviceType)
                    ||"dev_GreeAirCondition_DLJ".equals(curSelectedDev.deviceType)) {
                // Four air-conditioner types share CAC_REQ; the reply returns an inner and an
                // outer address.
                Intent intent = new Intent(this, CenterConditionPickerActivity.class);
                startActivityForResult(intent, CAC_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);

                return;
            }else if("dev_CenterAirConditionZH".equals(curSelectedDev.deviceType)){
                Intent intent=new Intent(this, CenterConditionPickerActivity.class);
                startActivityForResult(intent,CAC_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            }else if("dev_CenterAirCondition_MEDIA".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, MediaPickerActivity.class);
                startActivityForResult(intent, CAC_MEDIA_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            }else if("dev_GreeAirCondition".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, GreePickerActivity.class);
                startActivityForResult(intent, CAC_GREE_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            }else if("dev_CenterAirConditionH2M1C".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, H2M1PickerActivity.class);
                startActivityForResult(intent, CAC_H2M1_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            } else if ("dev_CenterAirCondition_YiLin".equals(curSelectedDev.deviceType)) {
                // Uses the four-character dialog; the save happens in that dialog's confirm
                // button.
                showAddressEditDialog("空调地址");
                return;
            } else if ("dev_Warm".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, DevWarmPickerActivity.class);
                startActivityForResult(intent, DEV_WARM_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            }else if ("dev_warm_ferroli".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, DevWarmPickerActivity.class);
                startActivityForResult(intent, DEV_WARM_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            }else if ("dev_Warm_HL".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, DevWarmHLPickerActivity.class);
                startActivityForResult(intent, DEV_WARM_HL_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            }else if("dev_newwind_aidishi".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, DevNewwindAidishiPickerActivity.class);
                startActivityForResult(intent, DEV_NEWWIND_AIDISHI_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;

            } else if ("dev_LanSheNewWind".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, DevLanSheWindPickerActivity.class);
                startActivityForResult(intent, DEV_LAN_SHE_WIND_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            } else if ("dev_LanSheNewWind_KD".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, DevLanSheWindPickerActivity.class);
                startActivityForResult(intent, DEV_LAN_SHE_KD_WIND_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            } else if ("dev_BGMusic2".equals(curSelectedDev.deviceType)) {
                Intent intent = new Intent(this, DevMusicPickerActivity.class);
                startActivityForResult(intent, DEV_MUSIC_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            } else if ("dev_YLTemp".equals(curSelectedDev.deviceType)) {
                // Same four-character dialog as YiLin, which stores the typed address with its two
                // halves swapped.
                showAddressEditDialog("输入温控器地址");
                return;
            } else if ("dev_ElecMeter".equals(curSelectedDev.deviceType)) {
                // Meters use the eight-character dialog, which stores the address unchanged.
                showWaterAmmeterAddressEditDialog("表地址");
                return;
            } else if ("dev_WaterMeter".equals(curSelectedDev.deviceType)) {
                showWaterAmmeterAddressEditDialog("表地址");
                return;
            }else if("dev_HaiLinAirCondition".equals(curSelectedDev.deviceType)){
                Intent intent = new Intent(this, DevWKQHLPickerActivity.class);
                startActivityForResult(intent, DEV_WENKONGQ_HL_REQ);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                return;
            }else if("dev_Custom_infrare2".equals(curSelectedDev.deviceType)){
            // This type goes through the DevManageDrawerMenu popup, which stores the device when
            // its OK listener fires.
            showChooseInfraredTrans();
            return;
        }
            // A negative roomId skips the database insert, but the broadcast or count update and
            // finish still run.
            if (curSelectedDev.roomId > -1) {
                DBManager.getInstance().addDev(curSelectedDev);
            }
            // With tag 20001 the device goes back to the caller in a broadcast with action
            // com.elneria.tfzniot.ui.adddev and extra "add_dev". Any other tag writes the room
            // count passed in plus one, for example 5 becomes 6.
            if(fromTag==20001){
                Intent intent = new Intent();
                Bundle data = new Bundle();
                intent.setAction("com.elneria.tfzniot.ui.adddev");
                data.putSerializable("add_dev", curSelectedDev);
                intent.putExtras(data);
                sendBroadcast(intent);
            }else{
                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
            }
            // isSaved becomes true only on this path. The early returns above leave the method
            // before the check, so the toast below shows only when no model was picked.
            finish();
            isSaved = true;
        }
        if (!isSaved) {
            showRightPopToast(topLayout, "请选择设备", Color.GREEN);
        }
    }

    /**
     * Opens the DevManageDrawerMenu popup targeting curSelectedDev. Its OK callback receives a
     * DevInfo, stores it with a default function list chosen by its deviceRouteIndex, then
     * broadcasts it or updates the count, and finishes.
     */
    private void showChooseInfraredTrans() {
        DevManageDrawerMenu popup = new DevManageDrawerMenu(this);
        popup.setTarget(curSelectedDev);
        popup.setOnOKBtnListener(new DevManageDrawerMenu.OnOKClickListener() {
            @Override
            public void onClick(View v, final DevInfo devInfo) {
                // When DevInfraredHelper.countTypeItem reports 6 or more, the toast shows and
                // nothing is stored; a count of 5 still allows the add.
                int count = DevInfraredHelper.countTypeItem(devInfo);
                if (count >= 6) {
                    showRightPopToast(topLayout, "同一种设备不能超过6个", Color.GREEN);
                } else {
                    if (devInfo.roomId > -1) {
                        // The device is inserted before its functions, which are built from its
                        // deviceId.
                        DBManager.getInstance().addDev(devInfo);
                        List<FuncInfo> funcInfoList = null;
                        // Route indexes map in pairs onto four default function sets keyed by the
                        // new deviceId; any other index leaves the list null, so no functions are
                        // added.
                        switch (devInfo.deviceRouteIndex) {
                            case "005":
                            case "001":
                                funcInfoList = InfraredDevTool.getAirDefaultFuncList(devInfo.deviceId);
                                break;
                            case "006":
                            case "002":
                                funcInfoList = InfraredDevTool.getFansDefaultFuncList(devInfo.deviceId);
                                break;
                            case "003":
                            case "008":
                                funcInfoList = InfraredDevTool.getTVDefaultFuncList(devInfo.deviceId);
                                break;
                            case "004":
                            case "009":
                                funcInfoList = InfraredDevTool.getBoxDefaultFuncList(devInfo.deviceId);
                                break;
                        }
                        if (funcInfoList != null && funcInfoList.size() > 0) {
                            DBManager.getInstance().addDevFunc(funcInfoList);
                        }
                    }
                    if(fromTag==20001){
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        intent.setAction("com.elneria.tfzniot.ui.adddev");
                        data.putSerializable("add_dev", devInfo);
                        intent.putExtras(data);
                        sendBroadcast(intent);
                    }else{
                        // This path uses the popup device's roomId but still adds one to the count
                        // taken from currentRoomInfo.
                        DBManager.getInstance().updateRoomDevCount(devInfo.roomId, currentRoomInfo.roomDevCount + 1);
                    }
                    finish();
                }
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Shows a dialog for entering a four-character device address.
     * @param title
     */
    private void showAddressEditDialog(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        final TextView tip = (TextView) view.findViewById(R.id.tip);
        final TextView addressEdit = (TextView) view.findViewById(R.id.name_edit);
        titleText.setText(title);
        tip.setText("四个字符,请不要输入0或1以外的字符");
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
                // Confirm does nothing until the trimmed text is exactly four characters, so the
                // dialog stays open otherwise.
                if (!StringUtils.isEmpty(addressEdit.getText().toString().trim())
                        && addressEdit.getText().toString().trim().length() == 4) {
                    closeDialog();
                    // The two-character halves are swapped into deviceCode, while the name gets
                    // the input as typed. For example, input 0110 gives code 1001, and name Lamp
                    // becomes Lamp(0110).
                    curSelectedDev.deviceCode = addressEdit.getText().toString().trim().substring(2, 4) + addressEdit.getText().toString().trim().substring(0, 2);
                    curSelectedDev.deviceName += "(" + addressEdit.getText().toString().trim() + ")";
                    if (curSelectedDev.roomId > -1) {
                        DBManager.getInstance().addDev(curSelectedDev);
                    }
                    if(fromTag==20001){
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        intent.setAction("com.elneria.tfzniot.ui.adddev");
                        data.putSerializable("add_dev", curSelectedDev);
                        intent.putExtras(data);
                        sendBroadcast(intent);
                    }else{
                        DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                    }
                    finish();
                }
            }
        });
        // The dialog is stored in the inherited dialog field. Its width is 80% of the saved
        // screenWidth (1080 gives 864 px) and its height 200 dp, and touching outside does not
        // cancel it.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Same dialog flow as showAddressEditDialog but requires exactly eight trimmed characters and
     * stores them as deviceCode unchanged; input 12345678 turns name Meter into Meter(12345678)
     * with code 12345678.
     */
    private void showWaterAmmeterAddressEditDialog(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        final TextView tip = (TextView) view.findViewById(R.id.tip);
        final TextView addressEdit = (TextView) view.findViewById(R.id.name_edit);
        titleText.setText(title);
        tip.setText("八个字符");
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
                if (!StringUtils.isEmpty(addressEdit.getText().toString().trim())
                        && addressEdit.getText().toString().trim().length() == 8) {
                    closeDialog();
                    curSelectedDev.deviceCode = addressEdit.getText().toString().trim();
                    curSelectedDev.deviceName += "(" + addressEdit.getText().toString().trim() + ")";
                    if (curSelectedDev.roomId > -1) {
                        DBManager.getInstance().addDev(curSelectedDev);
                    }
                    if(fromTag==20001){
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        intent.setAction("com.elneria.tfzniot.ui.adddev");
                        data.putSerializable("add_dev", curSelectedDev);
                        intent.putExtras(data);
                        sendBroadcast(intent);
                    }else{
                        DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                    }
                    finish();
                }
            }
        });
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Layout click handler that acts like the system back key; nothing is stored.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Completes the adds that toSaveDev started through a picker. Each case checks its expected
     * result code, a non-null intent and its extras, fills deviceCode, extends deviceName, then
     * saves as toSaveDev does. A cancel, an unexpected result code or missing extras leave the
     * activity open with nothing stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAC_REQ:
                if (resultCode == RESULT_CODE) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name") && data.hasExtra("temp_value")) {
                            String innterAdress = data.getStringExtra("pattern_name");
                            String outerAdress = data.getStringExtra("temp_value");
                            // Two-part codes join the inner address and then the outer one, while
                            // the name appends them outer first. For example, inner 01 and outer
                            // 02 give code 01-02 and turn name Air into Air02-01.
                            curSelectedDev.deviceCode = innterAdress + "-" + outerAdress;
                            curSelectedDev.deviceName += (outerAdress + "-" + innterAdress);
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            case CAC_MEDIA_REQ:
                if (resultCode == RESULT_CODE) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name") && data.hasExtra("temp_value")) {
                            String innterAdress = data.getStringExtra("pattern_name");
                            String outerAdress = data.getStringExtra("temp_value");
                            curSelectedDev.deviceCode = innterAdress + "-" + outerAdress;
                            // Same two-part code and name rule as the CAC_REQ case.
                            curSelectedDev.deviceName += (outerAdress + "-" + innterAdress);

                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }

                            finish();
                        }
                    }
                }
                break;
            case DEV_MUSIC_REQ:
                if (resultCode == RESULT_CODE) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name")) {
                            String address = data.getStringExtra("pattern_name");
                            curSelectedDev.deviceCode = address;
                            // The music address goes into the name in parentheses; address 3 turns
                            // name X into X(3).
                            curSelectedDev.deviceName += ("(" + curSelectedDev.deviceCode + ")");
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            case CAC_GREE_REQ:
                if (resultCode == RESULT_CODE) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name") && data.hasExtra("temp_value")) {
                            String innterAdress = data.getStringExtra("pattern_name");
                            String outerAdress = data.getStringExtra("temp_value");

                            curSelectedDev.deviceCode = innterAdress + "-" + outerAdress;
                            curSelectedDev.deviceName += (outerAdress + "-" + innterAdress);
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            case DEV_WARM_REQ:
                if (resultCode == RESULT_CODE) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name")) {
                            String address = data.getStringExtra("pattern_name");
                            curSelectedDev.deviceCode = address;
                            // Single-address devices append the address with no separator; name
                            // Heat with address 2 becomes Heat2.
                            curSelectedDev.deviceName += curSelectedDev.deviceCode;
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            case DEV_WARM_HL_REQ:
                // This case accepts only result code 1001, not RESULT_CODE.
                if (resultCode == 1001) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name")) {
                            String address = data.getStringExtra("pattern_name");
                            curSelectedDev.deviceCode = address;
                            curSelectedDev.deviceName += curSelectedDev.deviceCode;
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            case DEV_LAN_SHE_WIND_REQ:
                // Also matched on result code 1001, with the same single-address handling as the
                // warm case.
                if (resultCode == 1001) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name")) {
                            String address = data.getStringExtra("pattern_name");
                            curSelectedDev.deviceCode = address;
                            curSelectedDev.deviceName += curSelectedDev.deviceCode;
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            case DEV_LAN_SHE_KD_WIND_REQ:
                if (resultCode == 1001) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name")) {
                            String address = data.getStringExtra("pattern_name");
                            curSelectedDev.deviceCode = address;
                            curSelectedDev.deviceName += curSelectedDev.deviceCode;
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            case CAC_H2M1_REQ:
                if (resultCode == RESULT_CODE) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name") && data.hasExtra("temp_value")) {
                            String innterAdress = data.getStringExtra("pattern_name");
                            String outerAdress = data.getStringExtra("temp_value");
                            curSelectedDev.deviceCode = innterAdress + "-" + outerAdress;
                            // Same two-part code and name rule as the CAC_REQ case.
                            curSelectedDev.deviceName += (outerAdress + "-" + innterAdress);
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            case DEV_WENKONGQ_HL_REQ:
                // Matched on result code 1001; the address is appended to the name directly.
                if (resultCode == 1001) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name")) {
                            String address = data.getStringExtra("pattern_name");
                            curSelectedDev.deviceCode = address;
                            curSelectedDev.deviceName += curSelectedDev.deviceCode;
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;

            case DEV_NEWWIND_AIDISHI_REQ:
                // The Aidishi picker is matched by result code 1012 and returns its address under
                // newwind_pattern_name instead of pattern_name.
                if (resultCode == 1012) {
                    if (data != null) {
                        if (data.hasExtra("newwind_pattern_name")) {
                            String address = data.getStringExtra("newwind_pattern_name");
                            curSelectedDev.deviceCode = address;
                            curSelectedDev.deviceName += curSelectedDev.deviceCode;
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
                // Same handling as DEV_WARM_REQ: RESULT_CODE and the pattern_name extra.
                case DEV_WARM_FERROLI_REQ:
                if (resultCode == RESULT_CODE) {
                    if (data != null) {
                        if (data.hasExtra("pattern_name")) {
                            String address = data.getStringExtra("pattern_name");
                            curSelectedDev.deviceCode = address;
                            curSelectedDev.deviceName += curSelectedDev.deviceCode;
                            if (curSelectedDev.roomId > -1) {
                                DBManager.getInstance().addDev(curSelectedDev);
                            }
                            if(fromTag==20001){
                                Intent intent = new Intent();
                                Bundle bundle=new Bundle();
                                intent.setAction("com.elneria.tfzniot.ui.adddev");
                                bundle.putSerializable("add_dev", curSelectedDev);
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }else{
                                DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount + 1);
                            }
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles DEV_SELECTED: clears every model's isChoose flag, marks the model at arg1/arg2,
     * builds a new curSelectedDev from it in the current room, puts its name in the edit box, and
     * redraws the list.
     */
    class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEV_SELECTED:
                    int pos = msg.arg1;
                    int subpos = msg.arg2;
                    // An empty list ignores the message, so a pick that arrives before the
                    // catalogue loads changes nothing.
                    if (modelDatas != null && modelDatas.size() > 0) {
                        for (ModelData data : modelDatas) {
                            ArrayList<DevModelEle> models = data.devmodelList;
                            if (models != null && models.size() > 0) {
                                for (DevModelEle md : models) {
                                    md.isChoose = false;
                                }
                            }
                        }
                        // Any failure here is swallowed, such as an index past the list, a null
                        // model list or a null room. The flags are already cleared by then, and
                        // curSelectedDev keeps its earlier value.
                        try {
                            DevModelEle ele = modelDatas.get(pos).devmodelList.get(subpos);
                            ele.isChoose = true;
                            // A new object on every pick, so a name suffix or address added during
                            // an earlier unfinished save is not carried over.
                            curSelectedDev = new DevInfo(ele.device_name,
                                    currentRoomInfo.roomId, ele.device_type, "N", "", "",
                                    ele.device_icon, 0, application.dev_key);
                            curSelectedDev.isChoose = true;
                            devNameText.setText(curSelectedDev.deviceName);
                            // Puts the cursor at the end of the filled name so that typing appends
                            // to it.
                            devNameText.setSelection(devNameText.getText().toString()
                                    .length());
                        } catch (Exception e) {}

                        // The redraw runs even when the pick failed, so the cleared flags show on
                        // screen.
                        mCateAdpater.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and callbacks so that none reach the views after the activity is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
