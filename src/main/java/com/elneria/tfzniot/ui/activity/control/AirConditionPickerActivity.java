/*
 * Shows a half-height panel at the bottom of the screen with two cyclic wheels, one for a mode and
 * one for a temperature, and returns the chosen labels. Both wheels start at their first entry,
 * and tapping an entry makes it the current one. confirmChoose maps each wheel's current index
 * back into its string array and returns the two strings under PATTERN_NAME and TEMP_VALUE, with
 * RESULT_CODE. finish adds a slide-down animation to every exit.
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

public class AirConditionPickerActivity extends Activity {
	public static final int RESULT_CODE = 10001;
	public static final String PATTERN_NAME = "pattern_name";
	/**
	 * Both extras carry the label text exactly as shown in the wheel. For example, a temperature
	 * comes back as "25℃" with its unit, not as a number.
	 */
	public static final String TEMP_VALUE = "temp_value";
	
	
	AbstractWheel patternWheel;
	AbstractWheel temp;
	private boolean timeChanged = false;
    private boolean timeScrolled = false;
    
    
    /**
     * The wheel index selects from these arrays, so reordering an array changes which label
     * confirmChoose returns for a given position.
     */
    String[] patternArr = {"制冷", "制热", "自动", "通风"};
    String[] tempArr = {"23℃", "24℃", "25℃", "26℃","27℃"};
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircondition_picker);
         
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window spans the full display width and half its height, anchored at the bottom; a
        // 1920-px-tall display gives a 960-px panel.
        p.height = (int) (d.getHeight() * 0.5);
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);
        
        // 模式
        patternWheel = (AbstractWheel) findViewById(R.id.pattern);
        patternWheel.setViewAdapter(new TextAdapter(this, patternArr));
        patternWheel.setCyclic(true);
        
        // 温度
        temp = (AbstractWheel) findViewById(R.id.temp);
        temp.setViewAdapter(new TextAdapter(this, tempArr));
        temp.setCyclic(true);
        
        
        patternWheel.setCurrentItem(0);
        temp.setCurrentItem(0);
     
        addChangingListener(temp, "temp");
        addChangingListener(patternWheel, "pattern");
        
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!timeScrolled) {
                    timeChanged = true;
                    
                    
                    timeChanged = false;
                }
            }
        };
        patternWheel.addChangingListener(wheelListener);
        temp.addChangingListener(wheelListener);

        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // A tap alone sets the current item, so confirmChoose returns the tapped entry
                // without any scrolling.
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
    
    
	public void confirmChoose(View view){
		Intent intent = new Intent();
		// Each wheel's current index is used directly as the array index. For example, the
		// temperature wheel at index 2 returns "25℃".
		intent.putExtra(AirConditionPickerActivity.PATTERN_NAME, patternArr[patternWheel.getCurrentItem()]);
		intent.putExtra(AirConditionPickerActivity.TEMP_VALUE, tempArr[temp.getCurrentItem()]);
		
		setResult(RESULT_CODE, intent);
		finish();
	}

     
    private void addChangingListener(final AbstractWheel wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            }
        });
    }
     
    
    /**
     * Adapter 
     */
    private class TextAdapter extends AbstractWheelTextAdapter {
        /**
         * Labels shown by one wheel; the row count and each row's text come straight from this
         * array.
         */
        private String[] textArr;
      
   
        /**
         * Constructor
         */
        protected TextAdapter(Context context, String[] textArr) {
            super(context, R.layout.text_item, 0);
            this.textArr = textArr;
            
            // Rows are inflated from text_item, and the label text goes into its item_name view.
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
    	// Called after super.finish, so leaving the picker uses the slide-down animations instead
    	// of the default transition.
    	this.overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
    }
}
