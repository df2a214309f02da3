/*
 * Shows the two connect patterns, inner-network-first (8193) and external-first (8194), with the
 * saved one ticked, and saves the tapped one before closing.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.ConnectPattern;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.ConnectPatternAdapter;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;

import java.util.ArrayList;

/**
 * 连接模式选择界面
 * 
 * 
 */
public class ConnectPatternListActivity extends BaseActivity {
	public static final int RESULT_CODE = 10001;
	ConnectPatternAdapter adapter;
	ArrayList<ConnectPattern> elements = new ArrayList<ConnectPattern>();
	ListView patternListView;

	@Override
	public void initView() {
		setContentView(R.layout.connect_pattern_list);
		patternListView = (ListView) findViewById(R.id.connect_pattern_list);
	}

	@Override
	public void initData() {
		int connectPattern = SystemPreference.getInt(ctx, Constants.getInstance().CONNECT_PATTERN);
		// 8193: 内网优先, 8194: 外网优先
		if (connectPattern == 8194) {
			elements.add(new ConnectPattern(8193, "内网优先", false));
			elements.add(new ConnectPattern(8194, "外网优先", true));
		} else {
			elements.add(new ConnectPattern(8193, "内网优先", true));
			elements.add(new ConnectPattern(8194, "外网优先", false));
		}

		adapter = new ConnectPatternAdapter(ctx, elements);
		patternListView.setAdapter(adapter);
		patternListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Every tick is cleared before the tapped row is set, so exactly one row is
				// chosen; the row position is used directly as the index into elements.
				for (ConnectPattern item : elements) {
					item.isChoose = false;
				}
				elements.get(arg2).isChoose = true;
				adapter.notifyDataSetChanged();
				// The chosen patternCode is saved to preferences (tapping row 1 writes 8194), and
				// the screen then closes at once.
				SystemPreference.setInt(ctx, Constants.getInstance().CONNECT_PATTERN, elements.get(arg2).patternCode);
				finish();
			}
		});
	}

	public void back(View v) {
		onBackPressed();
	}

	/**
	 * Back finishes the screen directly and sets no result.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
