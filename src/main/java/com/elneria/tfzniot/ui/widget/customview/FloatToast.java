/*
 * Popup that shows one message string. The constructor sets it once into the msg TextView of the
 * float_toast layout returned by onCreateContentView.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elneria.tfzniot.R;

import razerdp.basepopup.BasePopupWindow;

public class FloatToast extends BasePopupWindow {
	private TextView msgTextView;

	public FloatToast(Context context, String msg) {
		super(context);
		msgTextView=(TextView)findViewById(R.id.msg);
		msgTextView.setText(msg);
	}

	@Override
	public View onCreateContentView() {
		return createPopupById(R.layout.float_toast);
	}
}
