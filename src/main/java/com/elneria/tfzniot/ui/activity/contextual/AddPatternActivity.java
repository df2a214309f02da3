/*
 * Offers eight preset scenes and four custom slots in two grids, lets the user pick one item
 * across both, edit its name, and store it as a new scene. Picking an item copies its name into
 * the text field and makes it the current selection. toSavePattern writes that selection to the
 * database with the next index, counted from the launching intent's "pattern_size". After a save,
 * a dialog either returns the scene to the caller as the activity result or broadcasts it and
 * opens the configuration screen for it.
 */
package com.elneria.tfzniot.ui.activity.contextual;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.AddPatternAdapter;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;

public class AddPatternActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Result code set on every path that hands a scene back to the caller under the "add_pattern"
	 * extra.
	 */
	public static final int RESULT_CODE = 10001;
	/**
	 * Passed as "tag" to the configuration screen together with the newly saved scene.
	 */
	public static final int ADD_PATTERN_TAG = 10002; 
	
	View topLayout;
	ArrayList<SceneInfo> mlist;
	ArrayList<SceneInfo> mCustomList;
	AddPatternAdapter mAdapter;
	AddPatternAdapter mCustomAdapter;
	EditText patternNameText;
	/**
	 * Index for the next saved scene; it starts from the caller's count and grows by one per save,
	 * so two saves in one visit get consecutive indexes.
	 */
	int patternSize;
	
	/**
	 * The one item chosen in either grid, or null until the user taps one; both click handlers
	 * overwrite it.
	 */
	SceneInfo curSelectedPattern;

	@Override
	public void initView() {
		setContentView(R.layout.add_pattern);

		handler = new MyHandler();
		patternNameText = (EditText)findViewById(R.id.pattern_name_text);
		topLayout = findViewById(R.id.top_rlayout);
		
		GridView mGridView = (GridView)findViewById(R.id.pattern_grid);
		// Preset entries are built fresh on every start with index 0; the real index is only
		// assigned at save time.
		mlist = new ArrayList<SceneInfo>();
		mlist.add(new SceneInfo("起床模式", "scene_01", 0, application.dev_key));
		mlist.add(new SceneInfo("外出模式", "scene_02", 0, application.dev_key));
		mlist.add(new SceneInfo("安全模式", "scene_03", 0, application.dev_key));
		mlist.add(new SceneInfo("回家模式", "scene_04", 0, application.dev_key));
		mlist.add(new SceneInfo("影院模式", "scene_05", 0, application.dev_key));
		mlist.add(new SceneInfo("会客模式", "scene_06", 0, application.dev_key));
		mlist.add(new SceneInfo("用餐模式", "scene_07", 0, application.dev_key));
		mlist.add(new SceneInfo("睡眠模式", "scene_08", 0, application.dev_key));
		mAdapter = new AddPatternAdapter(ctx, mlist);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		GridView customeGv = (GridView)findViewById(R.id.custom_pattern_grid);
		mCustomList = new ArrayList<SceneInfo>();
		
		mCustomList.add(new SceneInfo("自定义", "scene_cust_01", 0, application.dev_key));
		mCustomList.add(new SceneInfo("自定义", "scene_cust_02", 0, application.dev_key));
		mCustomList.add(new SceneInfo("自定义", "scene_cust_03", 0, application.dev_key));
		mCustomList.add(new SceneInfo("自定义", "scene_cust_04", 0, application.dev_key));
		mCustomAdapter = new AddPatternAdapter(ctx, mCustomList);
		customeGv.setAdapter(mCustomAdapter);
		// Mirrors onItemClick for the custom grid: it marks the tapped slot and clears every other
		// slot and every preset, so at most one item across both lists has isChoose set.
		customeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SceneInfo item = mCustomList.get(position);
				patternNameText.setText(item.sceneName);
				// Puts the cursor after the copied name so the user can append to it.
				patternNameText.setSelection(patternNameText.getText().toString().length());
				SceneInfo curitem;
				for(int i = 0; i < mCustomList.size(); i++) {
					curitem = mCustomList.get(i);
					if(i == position) {
						curitem.isChoose = true;
						curSelectedPattern = curitem;
					} else {
						curitem.isChoose = false;
					}
				}
				
				for(SceneInfo pattern : mlist) {
					pattern.isChoose = false;
				}
				
				// Both adapters are refreshed because the selection may have moved from one grid
				// to the other.
				mCustomAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();
			}
			
		});
	}

	@Override
	public void initData() {
		// Without a "pattern_size" extra, patternSize keeps its default of 0.
		if(getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if(bundle != null && bundle.containsKey("pattern_size")) {
				patternSize = bundle.getInt("pattern_size", 0);
			}
		}
	}
	
	/**
	 * Saving changes the selected SceneInfo itself: its name is replaced by the field text and its
	 * index is set to patternSize before DBManager stores it. An empty name returns before the
	 * index or the database is touched.
	 */
	public void toSavePattern(View view) {
		boolean isSaved = false;
		//保存选中的模式
		if(curSelectedPattern != null) {
			curSelectedPattern.isChoose = false;
			curSelectedPattern.sceneName = patternNameText.getText().toString();
			if(StringUtils.isEmpty(curSelectedPattern.sceneName)) {
				showRightPopToast(topLayout, "请输入模式名称", Color.GREEN);
				return;
			}
			curSelectedPattern.sceneIndex = patternSize;
			DBManager.getInstance().addScene(curSelectedPattern);
			// Incremented only after the add call, so a rejected empty name does not use up an
			// index.
			patternSize++;
			isSaved = true;
		}
		// isSaved stays false only when nothing was selected, because the empty-name case has
		// already returned.
		if(!isSaved) {
			showRightPopToast(topLayout, "请选择模式", Color.GREEN);
		} else {
			showAddSuccessDialog(curSelectedPattern);
		}
	}
	
	public void back(View view) {
		this.onBackPressed();
	}
	
	/**
	 * Returns the first preset marked as chosen. Only the preset list is searched, so when a
	 * custom slot or nothing is chosen, the result carries no "add_pattern" extra.
	 */
	public void confirm(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		for(SceneInfo pattern : mlist) {
			if(pattern.isChoose) {
				bundle.putSerializable("add_pattern", pattern);
				System.out.println(pattern.sceneName);
				break;
			}
		}
		intent.putExtras(bundle);
		setResult(RESULT_CODE, intent);
		finish();
	}
	
	public void cancel(View view) {
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SceneInfo item = mlist.get(position);
		patternNameText.setText(item.sceneName);
		patternNameText.setSelection(patternNameText.getText().toString().length());
		SceneInfo curitem;
		for(int i = 0; i < mlist.size(); i++) {
			curitem = mlist.get(i);
			if(i == position) {
				curitem.isChoose = true;
				curSelectedPattern = curitem;
			} else {
				curitem.isChoose = false;
			}
		} 
		
		for(SceneInfo cust : mCustomList) {
			cust.isChoose = false;
		}
		mAdapter.notifyDataSetChanged();
		mCustomAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds no handling beyond CommonHandler.
	 */
	class MyHandler extends CommonHandler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * Shows the success dialog at 80% of the stored screen width and 200dp high. The cancel button
	 * and cancelling the dialog both end the activity with the saved scene as its result. The
	 * confirm button instead broadcasts the scene and moves on to configuration.
	 */
	private void showAddSuccessDialog(final SceneInfo addPattern) {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.com_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);
		titleText.setText("添加成功");
		tipText.setText("模式添加成功，请进行配置");
		dialog = CommonUtil.showDialog(this, view,
				(int) (SystemPreference.getInt(this, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200));

		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("add_pattern", addPattern);
				intent.putExtras(bundle);
				setResult(RESULT_CODE, intent);
				finish();
			}
		});
		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Receivers registered for this action get the new scene as "add_pattern" before
				// the screen changes.
				intent.setAction("com.elneria.tfzniot.ui.addpattern");
				bundle.putSerializable("add_pattern", addPattern);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("add_pattern", addPattern);
				// The configuration screen receives the same scene under both "add_pattern" and
				// "pattern", along with the tag.
				bundle2.putInt("tag", ADD_PATTERN_TAG);
				bundle2.putSerializable("pattern", addPattern);
				jumpToPage(ContextualConfigActivity.class, bundle2, true);
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("add_pattern", addPattern);
				intent.putExtras(bundle);
				setResult(RESULT_CODE, intent);
				finish();
			}
		});
	}
	
}
