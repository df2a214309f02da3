/*
 * Shows a picker aligned to the bottom of the screen, at half the screen's height, with one cyclic
 * wheel of the strings 0 to 8, and returns the chosen string to the caller. onCreate sizes the
 * window, binds TextAdapter over patternArr and wires the change, click and scroll listeners.
 * confirmChoose reads the wheel's current item, sets result code 1001 with that string under
 * PATTERN_NAME, and closes. The scroll listener keeps timeScrolled true while a scroll runs, and
 * the change listener checks that flag.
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

public class DevLanSheWindPickerActivity extends Activity {

    AbstractWheel patternWheel;

    private boolean timeScrolled;
    private boolean timeChanged;

    public static final int RESULT_CODE = 1001;
    public static final String PATTERN_NAME = "pattern_name";
    /**
     * Filled once when the class loads, with 0 to 8, so each index matches its text: item 3 is
     * "3".
     */
    static String[] patternArr = null;
    static {
        patternArr = new String[9];
        for (int i = 0; i <= 8; i++) {
            patternArr[i] = String.valueOf(i);
        }
    }

    {
        timeChanged = false;
        timeScrolled = false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dev_warm_picker);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The window is sized against the default display at full width and half height; for
        // example, a 1920-pixel-high display gives 960.
        p.height = (int) (d.getHeight() * 0.5);   //高度设置为屏幕的0.5 
        p.width = d.getWidth();    //宽度设置为屏幕宽度
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.BOTTOM);  //设置靠底部对齐

        patternWheel = (AbstractWheel) findViewById(R.id.pattern);

        patternWheel.setViewAdapter(new TextAdapter(this, patternArr));
        // Cyclic mode lets the wheel wrap from 8 back to 0 and the other way.
        patternWheel.setCyclic(true);
        patternWheel.setCurrentItem(0);
        addChangingListener(patternWheel, "pattern");

        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Changes made during a scroll are skipped here. The scroll-finished callback
                // repeats the same flag steps once the scroll ends.
                if (!timeScrolled) {
                    timeChanged = true;
                    timeChanged = false;
                }
            }
        };
        patternWheel.addChangingListener(wheelListener);

        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // Tapping an item scrolls the wheel to it with animation.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        patternWheel.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
                timeScrolled = true;
            }

            public void onScrollingFinished(AbstractWheel wheel) {
                timeScrolled = false;
                timeChanged = true;
                timeChanged = false;
            }
        };
        patternWheel.addScrollingListener(scrollListener);
    }

    public void confirmChoose(View source) {
        Intent intent = new Intent();
        // The current item indexes patternArr directly, so the result is the digit string shown on
        // the selected row.
        intent.putExtra(PATTERN_NAME, patternArr[patternWheel.getCurrentItem()]);
        setResult(RESULT_CODE, intent);
        finish();
    }

    /**
     * Adds an empty changing listener to the wheel
     * @param wheel the wheel
     * @param label the wheel label
     */
    private void addChangingListener(final AbstractWheel wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            }
        });
    }

    /**
     * Text adapter for the wheel
     */
    private class TextAdapter extends AbstractWheelTextAdapter {

        private String[] textArr;

        /**
         * Constructor
         */
        protected TextAdapter(Context context, String[] textArr) {
            // Each item view inflates text_item and shows its text in item_name.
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
            return textArr.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return textArr[index];
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 退出时播放下滑动画
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

}
