/*
 * Lists the scene modes stored for the current gateway and handles renaming and deleting them.
 * initData loads the scenes from DBManager, sorts them and fills mPatternInfos, the list the
 * PatternAdapter shows. A long press puts exactly one row in edit mode. A plain click either
 * leaves edit mode or opens ContextualConfigActivity for that scene. Rename and delete requests
 * arrive as handler messages carrying a SceneInfo and open dialogs. A delete needs the gateway
 * password, and afterwards the remaining scenes are renumbered in the database. Both edits send a
 * broadcast so other screens can reload their scene lists.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.contextual.ContextualConfigActivity;
import com.elneria.tfzniot.ui.adapter.PatternAdapter;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 情景模式设置列表界面
 */
public class SettingContextualActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 添加模式界面回调
     */
    private static final int ADD_PATTERN_REQUEST_CODE = 0x00000010;
    private static final int UPDATE_PATTERN_INDEX = 0x00000011;
    public static final String ADD_PATTERN = "com.elneria.tfzniot.ui.addpattern";
    public static final String ADD_PATTERN_KEY = "add_pattern";
    public static final String PATTERN_SIZE = "pattern_size";

    /**
     * Shared with mAdapter and only ever changed in place; every change is followed by
     * notifyDataSetChanged.
     */
    ArrayList<SceneInfo> mPatternInfos;
    PatternAdapter mAdapter;
    ListView mList = null;
    RelativeLayout topLayout;
    View mEmptyView = null;

    @Override
    public void initView() {
        setContentView(R.layout.contextual_setting);
        handler = new MyHandler();
        mList = (ListView) findViewById(R.id.contextual_list);
        mPatternInfos = new ArrayList<>();
        // The adapter gets the activity handler, whose messages 0x00022222 and 0x00011111
        // MyHandler turns into the rename and delete dialogs.
        mAdapter = new PatternAdapter(ctx, mPatternInfos, handler);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int pos, long arg3) {
                // Only the pressed row gets isEdit true and all others are cleared. Returning true
                // consumes the press, so onItemClick does not fire as well.
                for (int i = 0; i < mPatternInfos.size(); i++) {
                    SceneInfo info = mPatternInfos.get(i);
                    if (i == pos) {
                        info.isEdit = true;
                    } else {
                        info.isEdit = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
        mEmptyView = findViewById(R.id.empty_layout);
        //单选
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void initData() {
        ArrayList<SceneInfo> patterns = DBManager.getInstance().obtainSceneList(application.dev_key);
        if (patterns != null && patterns.size() > 0) {
            // The scenes are sorted by SceneInfo's own ordering before display. A null or empty
            // result shows the empty view and hides the list.
            Collections.sort(patterns);
            mPatternInfos.addAll(patterns);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
    }

    /**
     * 显示删除模式对话框
     *
     * @param pattern 要删除的模式
     */
    private void showDelConfirmDialog(final SceneInfo pattern) {
        // The password dialog is stored in the inherited dialog field, so closeDialog() in either
        // button closes it.
        View view = (LayoutInflater.from(this))
                .inflate(R.layout.com_pwd_dialog, null);
        final TextView titleText = (TextView) view.findViewById(R.id.title);
        final TextView tipText = (TextView) view.findViewById(R.id.tip);
        final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);
        titleText.setText("删除该模式");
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
                if (!StringUtils.isEmpty(application.dev_key)) {
                    try {
                        // 获取网关密码
                        ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                        String pwd = zkInfo.zkPwd;
                        if (StringUtils.isEmpty(pwd)) {
                            pwd = Des3.encode("123456");
                        }
                        if (pwd.equals(Des3.encode(pwdEdit.getText().toString()))) {
                            closeDialog();
                            //数据库删除
                            DBManager.getInstance().delScene(pattern);
                            //列表移除
                            mPatternInfos.remove(pattern);
                            mAdapter.notifyDataSetChanged();
                            //更改其他模式的位置
                            for (int i = pattern.sceneIndex; i < mPatternInfos.size(); i++) {
                                SceneInfo info = mPatternInfos.get(i);
                                info.sceneIndex = i;
                                DBManager.getInstance().updateScenePosition(info);
                            }
                            //更新主页模式列表
                            sendBroadcast(new Intent("com.elneria.tfzniot.ui.updatepattern"));
                        } else {
                            CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(ctx, "删除失败", Color.GREEN);
                    }
                }
            }
        });
        dialog = new Dialog(this, R.style.dialog);
        // The dialog is 80% of the stored screenWidth wide (1080 gives 864 px) and 200 dp high,
        // converted to pixels.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
                DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示修改模式名称
     *
     * @param pattern 要修改名称的模式
     */
    private void showModifyNameDialog(final SceneInfo pattern) {
        View view = (LayoutInflater.from(this)).inflate(
                R.layout.modify_name_dialog, null);
        final TextView titleText = (TextView) view.findViewById(R.id.title);
        final TextView tipText = (TextView) view.findViewById(R.id.tip);
        final TextView nameEdit = (TextView) view.findViewById(R.id.name_edit);
        titleText.setText("修改该模式名称");
        tipText.setText("请输入设备名称");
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
                // A blank or spaces-only name is ignored and the dialog stays open.
                if (!StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    closeDialog();
                    //修改列表名称
                    pattern.sceneName = nameEdit.getText().toString().trim();
                    mAdapter.notifyDataSetChanged();
                    //修改数据库中名称
                    DBManager.getInstance().updateSceneName(pattern);
                    //更新主页模式列表
                    sendBroadcast(new Intent("com.elneria.tfzniot.ui.updatepattern"));
                }
            }
        });
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
                DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
        // In edit mode a click only leaves edit mode. Otherwise the SceneInfo is passed as a
        // serializable extra under "pattern".
        if (mPatternInfos.get(position).isEdit) {
            mPatternInfos.get(position).isEdit = false;
            mAdapter.notifyDataSetChanged();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("pattern", mPatternInfos.get(position));
            jumpToPage(ContextualConfigActivity.class, bundle, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyHandler extends BaseActivity.CommonHandler {
        MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // 修改模式名称
                case 0x00022222:
                    // The adapter puts the SceneInfo in msg.obj, and it goes straight to the
                    // matching dialog.
                    SceneInfo pattern = (SceneInfo) msg.obj;
                    showModifyNameDialog(pattern);
                    break;
                // 删除模式
                case 0x00011111:
                    SceneInfo pattern2 = (SceneInfo) msg.obj;
                    showDelConfirmDialog(pattern2);
                    break;

                case 0:
                    // A message with code 0 closes the progress dialog.
                    closeMyProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
