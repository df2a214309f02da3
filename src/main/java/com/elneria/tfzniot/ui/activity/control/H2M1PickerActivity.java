/*
 * Shows a half-height picker pinned to the bottom of the screen with two wrapping wheels, one for
 * 0–63 and one for 0–16, and hands the selected values back to the caller. Each wheel starts at
 * index 0 and scrolls to a tapped item, while the change and scroll listeners update the shared
 * timeScrolled and timeChanged flags. confirmChoose turns each wheel index into its string, sets
 * RESULT_CODE and closes, and finish adds a slide-down animation.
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

public class H2M1PickerActivity extends Activity {

    /**
     * Intent extra names for the two chosen strings, returned together with RESULT_CODE.
     */
    public final static String PATTERN_NAME = "pattern_name";
    public final static String TEMP_VALUE = "temp_value";
    public final static int RESULT_CODE = 10001;

    AbstractWheel patternWheel, temp;
    /**
     * Filled once by the static block and shared across instances; each entry is the decimal
     * string of its own index, so index n means value n.
     */
    static String[] patternArr = null,
            tempArr = null;

    static {
        patternArr = new String[64];
        for (int i = 0; i <= 63; i++) {
            patternArr[i] = String.valueOf(i);
        }

        tempArr = new String[17];
        for (int i = 0; i <= 16; i++) {
            tempArr[i] = String.valueOf(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_condition_picker);
        // The window takes the full display width and half its height and sits at the bottom.
        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay();
        //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.5); //高度设置为屏幕的0.5
        p.width = d.getWidth(); //宽度设置为屏幕宽度
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);

        patternWheel = (AbstractWheel) findViewById(R.id.pattern);
        patternWheel.setViewAdapter(new TextAdapter(this, patternArr));
        // Wrapping lets the first wheel go from 63 back to 0 and the second from 16 back to 0.
        patternWheel.setCyclic(true);

        temp = (AbstractWheel) findViewById(R.id.temp);
        temp.setViewAdapter(new TextAdapter(this, tempArr));
        temp.setCyclic(true);

        patternWheel.setCurrentItem(0);
        temp.setCurrentItem(0);

        // add listeners
        addChangingListener(temp, "temp");
        addChangingListener(patternWheel, "pattern");


        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Scroll callbacks keep timeScrolled true for the length of a scroll, so this runs
                // only for changes outside one.
                if (!timeScrolled) {
                    timeChanged = true;
                    timeChanged = false;
                }
            }
        };

        patternWheel.addChangingListener(wheelListener);
        temp.addChangingListener(wheelListener);

        // add clicking listener
        OnWheelClickedListener click = new OnWheelClickedListener() {
            // Tapping an item scrolls the wheel to it with animation.
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        patternWheel.addClickingListener(click);
        temp.addClickingListener(click);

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
        temp.addScrollingListener(scrollListener);
    }

    /**
     * 窗体按钮点击响应事件
     */
    public void confirmChoose(View view) {
        Intent intent = new Intent();
        // Both wheels use adapters over these arrays, so their indices are valid; e.g. the second
        // wheel at index 7 returns "7".
        intent.putExtra(PATTERN_NAME, patternArr[patternWheel.getCurrentItem()]);
        intent.putExtra(TEMP_VALUE, tempArr[temp.getCurrentItem()]);
        setResult(RESULT_CODE, intent);
        finish();
    }

    private boolean timeChanged = false;
    private boolean timeScrolled = false;

    private void addChangingListener(final AbstractWheel wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

            }
        });
    }

    @Override
    public void finish() {
        // Closing always plays the push-down animation pair, whether or not a choice was
        // confirmed.
        super.finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * Text adapter
     */
    private class TextAdapter extends AbstractWheelTextAdapter {
        private String[] textArr;

        protected TextAdapter(Context context, String[] textArr) {
            // Rows are inflated from text_item, with the label placed in its item_name view.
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
            // The wheel length and each label come directly from the backing array.
            return textArr.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return textArr[index];
        }


    }
}
