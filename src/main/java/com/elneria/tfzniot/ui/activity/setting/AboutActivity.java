/*
 * Shows the About screen: initView loads the layout, writes the version label from the
 * application's versionName, and sets the picture from a drawable found by name; initData does
 * nothing and back hands over to the normal back handling.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.linxin.ResourceUtil;

/**
 * 关于界面，显示版本号
 * 
 */
public class AboutActivity extends BaseActivity {
	public static final int IS_LATEST_VERSION = 10001;
	public static final int UPGRADE = 20001;
	private TextView versionText;
	private ImageView aboutView;

	@Override
	public void initView() {
		setContentView(R.layout.about);
		versionText = (TextView) findViewById(R.id.version_name);
		versionText.setText("版本  v" + application.versionName);
		aboutView = (ImageView) findViewById(R.id.about_view);
		// The drawable is looked up by its name at runtime rather than through a generated R
		// constant.
		aboutView.setImageResource(ResourceUtil.getResourceIdByName(this, "icon_sx", "drawable"));
	}

	@Override
	public void initData() {
	}

	public void back(View v) {
		onBackPressed();
	}
}
