/*
 * Changes the gateway's admin password. toSavePwd checks the three password fields and, when a
 * gateway key is set, sends the Des3-encoded key, old password and new password through ApiClient.
 * The reply comes back on the handler created in initView, tagged with ADMIN_PWD_CHANGE. MyHandler
 * treats a result with code "0" as success: it saves the encoded new password in the local
 * database, shows a toast and closes the screen a second later. initView must run before
 * toSavePwd, because the request and the delayed close both use its handler.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.http.ModifyPwdResult;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.db.DBManager;

/**
 * 修改网关管理密码
 */
public class ModifyPwdActivity extends BaseActivity {

    /**
     * The message code handed to ApiClient.adminPwdChange and matched in MyHandler to recognise
     * the reply. It must differ from 0, which the handler uses to close the progress dialog.
     */
    private static final int ADMIN_PWD_CHANGE = 0x00010001;
    EditText oldpwdText;
    EditText newpwdText;
    EditText repwdText;

    @Override
    public void initView() {
        setContentView(R.layout.modify_pwd);
        handler = new MyHandler();
        oldpwdText = (EditText) findViewById(R.id.old_pwd);
        newpwdText = (EditText) findViewById(R.id.new_pwd);
        repwdText = (EditText) findViewById(R.id.re_new_pwd);
        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
    }

    @Override
    public void initData() {
    }

    /**
     * The checks run in order: old password empty, new password empty, repeat empty, then new and
     * repeat different. The first one that fails shows a toast and returns. The match test uses
     * untrimmed text, so "abc" and "abc " count as different even though the trimmed values sent
     * would be equal.
     */
    public void toSavePwd(View view) {
        if (StringUtils.isEmpty(oldpwdText.getText().toString())) {
            showRightPopToast(topLayout, "请输入旧密码", Color.GREEN);
            return;
        }
        if (StringUtils.isEmpty(newpwdText.getText().toString())) {
            showRightPopToast(topLayout, "请输入新密码", Color.GREEN);
            return;
        }
        if (StringUtils.isEmpty(repwdText.getText().toString())) {
            showRightPopToast(topLayout, "请重复新密码", Color.GREEN);
            return;
        }
        if (!newpwdText.getText().toString().equals(repwdText.getText().toString())) {
            showRightPopToast(topLayout, "两次输入密码不一致", Color.GREEN);
            return;
        }
        // With no paired gateway key nothing is sent and no message is shown.
        if (!StringUtils.isEmpty(application.dev_key)) {
            showProgressDialog("修改密码");
            try {
                // The gateway key and both passwords are each Des3-encoded before sending. The
                // reply reaches MyHandler with a ModifyPwdResult in msg.obj.
                ApiClient.adminPwdChange(handler, ADMIN_PWD_CHANGE, Des3.encode(application.dev_key), Des3.encode(oldpwdText.getText().toString().trim()), Des3.encode(newpwdText.getText().toString().trim()), Constants.MODIFY_ADMIN_PWD);
            } catch (Exception e) {
                // If encoding or the request call throws, the dialog opened above is closed so the
                // screen is not left blocked.
                closeProgressDialog();
            }
        }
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
            msg.getData();
            switch (msg.what) {
                // 更改管理密码
                case ADMIN_PWD_CHANGE:
                    ModifyPwdResult result = (ModifyPwdResult) msg.obj;
                    // Success needs a non-null result whose code is the string "0". Any other
                    // reply leaves the screen open, and this branch shows no toast for it.
                    if (result != null && "0".equals(result.code)) {
                        try {
                            // The new password is read again from the field, which still holds
                            // what was sent. If the local update throws, the error is ignored and
                            // the success toast still shows.
                            DBManager.getInstance().updateZkPwd(application.dev_key, Des3.encode(newpwdText.getText().toString().trim()));
                        } catch (Exception e) {
                        }
                        showRightPopToast(topLayout, "密码修改成功", Color.GREEN);
                        // Waiting 1000 ms keeps the toast visible before the popup is dismissed
                        // and the activity finishes.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mPopup != null) {
                                    mPopup.dismiss();
                                }
                                finish();
                            }
                        }, 1000);
                    }
                    break;
                case 0:
                    closeMyProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }

}
