/*
 * Lists the switch scenes stored locally for the current device key and opens a configuration
 * screen for a tapped scene. initView builds an empty list, the adapter and the handler. initData
 * then fills the list from DBManager and shows either the list or the empty layout. A tap either
 * takes an item out of edit mode or opens SwitchContextualConfigActivity with the item as a
 * serializable "pattern" extra. The handler only reacts to message 0, by closing the progress
 * dialog.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.contextual.SwitchContextualConfigActivity;
import com.elneria.tfzniot.ui.adapter.SwitchSceneAdapter;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;

public class SettingSwitchContextualActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public final static String ADD_PATTERN = "com.elneria.tfzniot.ui.addpattern";
    public final static String PATTERN_SIZE = "pattern_size";
    public final static String ADD_PATTERN_KEY = "add_pattern";

    RelativeLayout topLayout;

    View mEmptyView = null;
    ListView mList = null;

    SwitchSceneAdapter mAdapter;
    /**
     * The same list object is held by the adapter and is filled in place, so notifyDataSetChanged
     * is enough to refresh the rows.
     */
    ArrayList<DevInfo> mPatternInfos;

    @Override
    public void initView() {
        setContentView(R.layout.contextual_setting);
        handler = new MyHandler();
        mList = (ListView) findViewById(R.id.contextual_list);
        mPatternInfos = new ArrayList<DevInfo>();
        // The adapter is given the handler as well as the list.
        mAdapter = new SwitchSceneAdapter(ctx, mPatternInfos, handler);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
        mEmptyView = findViewById(R.id.empty_layout);
        // Single choice mode lets at most one row be checked at a time.
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void initData() {
        ArrayList<DevInfo> patternInfos = DBManager.getInstance().obtainSwitchSceneList(application.dev_key);
        // A null or empty result shows the empty layout and hides the list. The list is not
        // cleared before addAll, so this expects to run once, on the freshly created empty list.
        if (patternInfos != null && patternInfos.size() > 0) {
            mPatternInfos.addAll(patternInfos);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on an item in edit mode only clears its flag and redraws, without navigating. Only
        // a tap on an item outside edit mode opens the configuration page.
        if (mPatternInfos.get(position).isEdit) {
            mPatternInfos.get(position).isEdit = false;
            mAdapter.notifyDataSetChanged();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("pattern", mPatternInfos.get(position));
            jumpToPage(SwitchContextualConfigActivity.class, bundle, false);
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

    class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            switch (msg.what) {
                // Message 0 closes the progress dialog; every other code is handled only by
                // CommonHandler.
                case 0:
                    closeMyProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
