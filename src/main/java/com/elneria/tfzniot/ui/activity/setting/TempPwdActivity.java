/*
 * Fetches and creates temporary passwords for the current device through ApiClient and shows them
 * in a list. Both requests send the DES3-encoded device key, the push token and the stored device
 * password. When no password is stored, the DES3 encoding of a fixed default is sent instead.
 * Replies arrive in MyHandler by request code. A newly created password goes to the top of the
 * list and also appears in a panel that hides the list and the create button; pressing back closes
 * that panel before leaving the screen.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.models.http.param.DyncPassEle;
import com.elneria.tfzniot.models.http.param.GenDynPassResult;
import com.elneria.tfzniot.models.http.param.GetDynPassResult;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.DyncPwdAdapter;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;

public class TempPwdActivity extends BaseActivity {

    /**
     * Request codes passed to ApiClient and used in MyHandler to tell the list reply from the
     * create reply.
     */
    private static final int GET_DYN_PASS_LIST = 0x1001;
    private static final int GEN_DYN_PASS = 0x1002;

    ListView pwdList;

    DyncPwdAdapter adapter;
    /**
     * Shared with the adapter and changed in place, with each change followed by
     * notifyDataSetChanged.
     */
    ArrayList<DyncPassEle> elements;

    /**
     * Panel for a just-created password. Whether it is visible decides what onBackPressed does.
     */
    View newPwdLayout;
    TextView newPwdText;
    TextView newPwdTime;

    View createBtn;

    @Override
    public void initView() {
        setContentView(R.layout.temp_pwd);
        handler = new MyHandler();
        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
        pwdList = (ListView) findViewById(R.id.pwd_list);
        newPwdLayout = findViewById(R.id.new_pwd_layout);
        newPwdText = (TextView) findViewById(R.id.new_temp_pwd);
        newPwdTime = (TextView) findViewById(R.id.temp_pwd_time);

        createBtn = (View) findViewById(R.id.create_btn);

        elements = new ArrayList<>();
        adapter = new DyncPwdAdapter(ctx, elements, handler);
        pwdList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // With an empty device key nothing is requested and no dialog is shown.
        if (!StringUtils.isEmpty(application.dev_key)) {
            showProgressDialog("获取临时密码列表");
            try {
                // Any exception in this block, including a NullPointerException when no ZkInfo row
                // exists for the key, closes the dialog and shows a failure toast.
                ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                String pwd = zkInfo.zkPwd;
                // A null or empty stored password is replaced by the DES3 encoding of a fixed
                // default before the request is sent.
                if (StringUtils.isEmpty(pwd)) {
                    pwd = Des3.encode("123456");
                }
                ApiClient.getDynPassList(handler, GET_DYN_PASS_LIST, Des3.encode(application.dev_key), application.pushToken, pwd, Constants.GET_DYN_PWD);
            } catch (Exception e) {
                closeProgressDialog();
                CommonUtil.showToast(ctx, "获取临时密码列表失败", Color.GREEN);
            }
        }
    }

    /**
     * Mirrors initData but calls genDynPass. A failure here shows a popup on the top layout rather
     * than a toast.
     */
    public void toCreatePwd(View view) {

        if (!StringUtils.isEmpty(application.dev_key)) {
            showProgressDialog("创建临时密码");
            try {
                ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                String pwd = zkInfo.zkPwd;
                if (StringUtils.isEmpty(pwd)) {
                    pwd = Des3.encode("123456");
                }
                ApiClient.genDynPass(handler, GEN_DYN_PASS, Des3.encode(application.dev_key), application.pushToken, pwd, Constants.GEN_DYN_PWD);
            } catch (Exception e) {
                closeProgressDialog();
                showRightPopToast(topLayout, "创建临时密码失败", Color.GREEN);
            }
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the new-password panel and brings back the list and create
        // button; only a press with the panel hidden leaves the activity.
        if (newPwdLayout.getVisibility() == View.VISIBLE) {
            newPwdLayout.setVisibility(View.GONE);
            pwdList.setVisibility(View.VISIBLE);
            createBtn.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            switch (msg.what) {
                case 0:
                    closeMyProgressDialog();
                    break;
                case GET_DYN_PASS_LIST:
                    GetDynPassResult getDynPassResult = (GetDynPassResult) msg.obj;
                    // The list is replaced only when the code is "0". A null result or any other
                    // code keeps the current rows and shows no message. Null data with code "0"
                    // leaves the list empty.
                    if (getDynPassResult != null && "0".equals(getDynPassResult.code)) {
                        elements.clear();
                        if (getDynPassResult.data != null) {
                            elements.addAll(getDynPassResult.data);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case GEN_DYN_PASS:
                    GenDynPassResult genDynPassResult = (GenDynPassResult) msg.obj;
                    if (genDynPassResult != null) {
                        // Creation counts as successful only with code "1", unlike the "0" the
                        // list reply needs. Any other code shows the server's mess text.
                        if ("1".equals(genDynPassResult.code)) {
                            if (genDynPassResult.data != null) {
                                // Inserting at index 0 puts the new password first without
                                // fetching the list again.
                                elements.add(0, genDynPassResult.data);
                                adapter.notifyDataSetChanged();
                                newPwdText.setText(genDynPassResult.data.dyn_pass);
                                // invalid_time is shown exactly as received, after the label.
                                newPwdTime.setText("有效时间截止:" + genDynPassResult.data.invalid_time);
                                newPwdLayout.setVisibility(View.VISIBLE);
                                pwdList.setVisibility(View.GONE);
                                createBtn.setVisibility(View.GONE);
                            }
                        } else {
                            showRightPopToast(topLayout, genDynPassResult.mess, Color.GREEN);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
