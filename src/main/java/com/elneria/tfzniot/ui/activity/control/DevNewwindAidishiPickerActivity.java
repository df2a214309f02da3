/*
 * Shows a picker anchored to the bottom of the screen, covering half the screen height, with a
 * cyclic wheel of the values 0 to 8, and returns the chosen value. onCreate sizes the window,
 * binds the wheel to a TextAdapter over patternArr and wires the change, click and scroll
 * listeners. confirmChoose reads the wheel's current index back into patternArr and finishes with
 * RESULT_CODE and the value under PATTERN_NAME.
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

public class DevNewwindAidishiPickerActivity extends Activity {

	/**
	 * confirmChoose sends this code with the result, and PATTERN_NAME is the extra key that holds
	 * the chosen string.
	 */
	public static final int RESULT_CODE = 1012;
	public static final String PATTERN_NAME = "newwind_pattern_name";
	AbstractWheel patternWheel;
	/**
	 * Time changed flag
	 */
	private boolean timeChanged = false;

	/**
	 * Time scrolled flag
	 */
	private boolean timeScrolled = false;

	static String[] patternArr = null;
	
	static{
		// Filled once at class load with the strings "0" through "8", so wheel index i both shows
		// and returns patternArr[i].
		patternArr = new String[9];
		for(int i=0; i<= 8; i++){
			patternArr[i] = String.valueOf(i);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_warm_picker);
		// set size
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window takes the full display width and half its height (a 1920 px tall display
		// gives 960) and sits at the bottom.
		lp.height = (int) (display.getHeight() * 0.5);
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);
		
		patternWheel = (AbstractWheel) findViewById(R.id.pattern);
		patternWheel.setViewAdapter(new TextAdapter(this, patternArr));
		// Cyclic, so scrolling past 8 wraps to 0; the wheel starts on index 0.
		patternWheel.setCyclic(true);
		patternWheel.setCurrentItem(0);
		addChangingListener(patternWheel, "pattern");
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
		OnWheelClickedListener click = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				// Tapping an item scrolls the wheel to it with animation, which changes what
				// confirmChoose reads.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		patternWheel.addClickingListener(click);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				timeScrolled = true;
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
			}
		};
		patternWheel.addScrollingListener(scrollListener);
	}

	public void confirmChoose(View view){
		Intent intent = new Intent();
		// getCurrentItem indexes patternArr directly, so the extra holds the visible string, not
		// the index.
		intent.putExtra(PATTERN_NAME, patternArr[patternWheel.getCurrentItem()]);
		setResult(RESULT_CODE, intent);
		finish();
	}
	
	private void addChangingListener(final AbstractWheel wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			}
		});
	}

	
	
	@Override
	public void finish() {
		// Every finish, including the one in confirmChoose, plays the push-down animation pair.
		super.finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);  
	}


	/**
	 * Text adapter
	 */
	private class TextAdapter extends AbstractWheelTextAdapter {
		private String[] textArr;

		/**
		 * Renders each entry through text_item, putting its text into item_name; the item count
		 * and texts come from the given array.
		 */
		protected TextAdapter(Context context, String[] textCities) {
			super(context, R.layout.text_item, 0);
			this.textArr = textCities;
			setItemTextResource(R.id.item_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return textArr.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return textArr[index];
		}
	}
}
