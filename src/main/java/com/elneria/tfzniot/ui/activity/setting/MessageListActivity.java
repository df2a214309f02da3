/*
 * Shows device messages in tabs backed by MsgPagerAdapter and fetches pages of message history
 * from the server through a Retrofit service. initView ties the TabLayout to the ViewPager, and
 * initData builds mRetrofit. getMessage, called with a message type, paging id and sort order,
 * reports its outcome through UICallback.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.IMessageList;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.models.http.GetDevMessHistoryParam;
import com.elneria.tfzniot.models.push.SecurityMsgResult;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.MsgPagerAdapter;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.db.DBManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessageListActivity extends BaseActivity {

    private static final String TAG = "MessageListActivity";
    private MsgPagerAdapter mPagerAdapter;
    /**
     * Set only in initData; getMessage dereferences it, so it must not be called before initData
     * has run.
     */
    Retrofit mRetrofit;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public void initView() {
        setContentView(R.layout.security_list);
        mPagerAdapter = new MsgPagerAdapter(getSupportFragmentManager(), this);
        mViewPager = (ViewPager) findViewById(R.id.msg_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        // MODE_FIXED spreads the tabs evenly across the bar instead of letting it scroll.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void initData() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Fails at once through uicallback.onFailure when no dev_key is set or no ZkInfo row exists
     * for it. A null uicallback is allowed and simply receives nothing.
     */
    public void getMessage(String msgType, String lastPageId, String orderby, UICallback uicallback) {
        if (TextUtils.isEmpty(application.dev_key)) {
            if (uicallback != null) {
                uicallback.onFailure();
            }
            return;
        }
        ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
        if (zkInfo == null) {
            if (uicallback != null) {
                uicallback.onFailure();
            }
            return;
        }
        String pwd = zkInfo.zkPwd;
        IMessageList msgList = mRetrofit.create(IMessageList.class);
        GetDevMessHistoryParam param = null;
        try {
            // An empty stored password is replaced by an encoded default before the request is
            // built; the device key is Des3-encoded too, while the push token is passed as stored.
            if (StringUtils.isEmpty(pwd)) {
                pwd = Des3.encode("123456");
            }
            param = new GetDevMessHistoryParam(Des3.encode(application.dev_key), application.pushToken, pwd, "10", orderby, msgType, lastPageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encoding threw, param is still null and no request is sent.
        if (param != null) {
            Call<SecurityMsgResult> call = msgList.getDevMessageList(param);
            // enqueue runs the call asynchronously; on Android, Retrofit delivers these callbacks
            // on the main thread.
            call.enqueue(new Callback<SecurityMsgResult>() {
                @Override
                public void onResponse(Call<SecurityMsgResult> call, Response<SecurityMsgResult> response) {
                    // body() is null for a non-2xx response or an empty body, and that case is
                    // reported as a failure, the same as a network error.
                    SecurityMsgResult result = response.body();
                    if (result != null) {
                        if (uicallback != null) {
                            uicallback.onSuccess(result);
                        }
                    } else {
                        if (uicallback != null) {
                            uicallback.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (uicallback != null) {
                        uicallback.onFailure();
                    }
                }
            });
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Result channel for getMessage: onSuccess receives the parsed SecurityMsgResult, and
     * onFailure covers the missing-key, missing-record, empty-body and network cases.
     */
    public interface UICallback {
        void onSuccess(SecurityMsgResult result);
        void onFailure();
    }
}
