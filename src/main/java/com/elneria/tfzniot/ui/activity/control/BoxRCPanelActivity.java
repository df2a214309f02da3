/*
 * save returns the extras this screen was launched with, unchanged and with RESULT_CODE. back
 * closes the screen without setting any result.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;

/**
 * 盒子遥控面板
 */
public class BoxRCPanelActivity extends BaseActivity {
	public static final int RESULT_CODE = 10001;
	
	Bundle data;
	DevInfo devInfo;
	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if(intent.getExtras()!=null){
			data =  intent.getExtras();;
		}
	}

	
	
	public void save(View view){
		Intent intent = new Intent();
		if(data!=null){
			// When the launching intent had no extras, the result intent carries none.
			intent.putExtras(data);
		}
		setResult(RESULT_CODE, intent);
		finish();
	}
	
	public void back(View view){
		finish();
	}

	

}
