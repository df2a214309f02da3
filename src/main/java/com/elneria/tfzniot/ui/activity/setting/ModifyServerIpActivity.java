/*
 * Lets the user set the server IP address. toSaveServerIp accepts only non-empty text that
 * ToolUtil.isLegalIP approves. It then rewrites the shared host fields in Constants and the
 * application, rebuilds the URLs and stores the host in preferences under "serverip". It shows a
 * toast and closes the screen after one second. MyHandler adds nothing to CommonHandler; it exists
 * so that handler is set for the delayed close.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ToolUtil;

/**
 * 修改服务器IP
 */
public class ModifyServerIpActivity extends BaseActivity {

    EditText serveripText;

    @Override
    public void initView() {
        setContentView(R.layout.modify_serverip);
        // The handler must be set here, because toSaveServerIp posts the delayed finish on it.
        handler = new MyHandler();
        serveripText = (EditText) findViewById(R.id.serverip_text);
        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
    }

    @Override
    public void initData() {
    }

    public void toSaveServerIp(View view) {
        if (StringUtils.isEmpty(serveripText.getText().toString())) {
            showRightPopToast(topLayout, "请输入服务器IP", Color.GREEN);
            return;
        }
        if (ToolUtil.isLegalIP(serveripText.getText().toString())) {
            Constants.NET_HOST = serveripText.getText().toString();
            application.netHost = Constants.NET_HOST;
            Constants.BASE_URL = "http://" + Constants.NET_HOST + ":8989/elneria/";
            Constants.updateUrls();
            // The host goes into SystemPreference under the key "serverip", alongside the
            // in-memory fields set above.
            SystemPreference.setString(ctx, "serverip", Constants.NET_HOST);
            showRightPopToast(topLayout, "服务器IP修改成功", Color.GREEN);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mPopup != null) {
                        mPopup.dismiss();
                    }
                    finish();
                }
            }, 1000);
        } else {
            // Invalid text changes nothing and keeps the screen open.
            showRightPopToast(topLayout, "无效的IP", Color.GREEN);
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
        }
    }

}
