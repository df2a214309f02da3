/*
 * Shows a picker anchored to the bottom of the screen, half the display height tall, with two
 * cyclic wheels. One wheel lists "0" to "32" and the other "0" to "16", and both start at index 0.
 * Tapping an item scrolls its wheel to it. confirmChoose returns the two selected strings under
 * PATTERN_NAME and TEMP_VALUE with RESULT_CODE, then closes with a slide-down animation.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.widget.wheel.AbstractWheel;
import com.elneria.tfzniot.ui.widget.wheel.OnWheelChangedListener;
import com.elneria.tfzniot.ui.widget.wheel.OnWheelClickedListener;
import com.elneria.tfzniot.ui.widget.wheel.OnWheelScrollListener;
import com.elneria.tfzniot.ui.widget.wheel.adapter.AbstractWheelTextAdapter;

public class CenterConditionPickerActivity extends Activity {
	public final static int RESULT_CODE = 10001;

	public final static String PATTERN_NAME = "pattern_name";
	public final static String TEMP_VALUE = "temp_value";
	static String[] patternArr = null;
	static {
		// Index i holds String.valueOf(i), so a wheel index maps directly to the displayed value:
		// 33 entries cover 0 to 32.
		patternArr = new String[33];
		for (int i = 0; i <= 32; ++i) {
			patternArr[i] = String.valueOf(i);
		}
	}
	static String[] tempArr = null;
	static {
		tempArr = new String[17];
		for (int i = 0; i <= 16; ++i) {
			tempArr[i] = String.valueOf(i);
		}
	}

	AbstractWheel patternWheel;
	AbstractWheel temp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_condition_picker);

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// A display 1920 px tall gives a window 960 px high, while the width stays the full
		// display width.
		params.height = (int) (display.getHeight() * 0.5);
		params.width = display.getWidth();
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.BOTTOM);

		patternWheel = (AbstractWheel) findViewById(R.id.pattern);
		patternWheel.setViewAdapter(new TextAdapter(this, patternArr));
		patternWheel.setCyclic(true);
		temp = (AbstractWheel) findViewById(R.id.temp);
		temp.setViewAdapter(new TextAdapter(this, tempArr));
		temp.setCyclic(true);

		// set default
		patternWheel.setCurrentItem(0);
		temp.setCurrentItem(0);

		addChangingListener(temp, "temp");
		addChangingListener(patternWheel, "pattern");

		// wheel scrolled flag
		timeChanged = false;
		timeScrolled = false;

		// wheel changed listener
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					timeChanged = false;
				}
			}
		};
		patternWheel.addChangingListener(wheelListener);
		temp.addChangingListener(wheelListener);

		// wheel clicked listener
		OnWheelClickedListener click = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				// Scrolls the tapped wheel to the clicked item with animation, making a tap act
				// like a scroll to that entry.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		patternWheel.addClickingListener(click);
		temp.addClickingListener(click);

		// wheel scrolled listener
		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			@Override public void onScrollingStarted(AbstractWheel wheel) {
				timeScrolled = true;
			}

			@Override public void onScrollingFinished(AbstractWheel wheel) {
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
			}
		};
		patternWheel.addScrollingListener(scrolledListener);
		temp.addScrollingListener(scrolledListener);
	}

	public void confirmChoose(View view) {
		Intent intent = new Intent();
		// The selected index reads the same array the wheel's adapter displays, so the returned
		// text matches what the wheel shows.
		intent.putExtra(PATTERN_NAME, patternArr[patternWheel.getCurrentItem()]);
		intent.putExtra(TEMP_VALUE, tempArr[temp.getCurrentItem()]);
		// Uses the custom code 10001 rather than RESULT_OK, so the caller must compare against
		// this value.
		setResult(RESULT_CODE, intent);
		finish();
	}

	private boolean timeScrolled = false;
	private boolean timeChanged = false;

	private void addChangingListener(final AbstractWheel wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Setting the transition after super.finish makes it apply to this closing, so the picker
		// slides down on both confirm and back.
		this.overridePendingTransition(R.anim.push_down_in,
				R.anim.push_down_out);
	}

	/**
	 * Adapter for string based wheel.
	 */
	private class TextAdapter extends AbstractWheelTextAdapter {
		private String[] textArr;

		protected TextAdapter(Context context, String[] textArr) {
			super(context, R.layout.text_item, 0);
			this.textArr = textArr;

			setItemTextResource(R.id.item_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// The count equals the array length, so the wheel's items run from 0 to length − 1,
			// matching getItemText's lookups.
			return textArr.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return textArr[index];
		}
	}
}
