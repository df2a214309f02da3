/*
 * Shows a popup with a title and a non-cyclic wheel that lists the values of an ArrayMap in index
 * order. OK gives its listener the key of the selected value, not the text shown. setDefaultValue
 * moves the wheel to the entry with the given key. The wheel and the OK handler read the same map
 * object, so the map's order fixes both what is shown and what is returned.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.widget.wheel.WheelVerticalView;
import com.elneria.tfzniot.ui.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.Set;

import razerdp.basepopup.BasePopupWindow;

public class SimpleWheelDlg extends BasePopupWindow {
    private TextView                    dlgTitle;
    private WheelVerticalView           contentWheel;
    private View                        cancelBtn;
    private View                        okBtn;

    private View.OnClickListener cancelListener;
    private OnDlgOkListener okListener;

    private ArrayMap<String, String> selectorMap;
    private String defaultValue;

    public interface OnDlgOkListener {
        void onClick(View view, String value);
    }

    public SimpleWheelDlg(Context context, String title, ArrayMap<String, String> inSelectorMap) {
        super(context);
        selectorMap = inSelectorMap;

        contentWheel = (WheelVerticalView) findViewById(R.id.content_wheel);
        // With a map of "tv" to "Television" and "ac" to "Air conditioner", the wheel shows those
        // two labels in that order and starts on the first one.
        contentWheel.setViewAdapter(new TypeSelectorAdapter(context, selectorMap));
        contentWheel.setCyclic(false);
        contentWheel.setCurrentItem(0);

        cancelBtn = findViewById(R.id.cancel_btn);
        okBtn = findViewById(R.id.ok_btn);
        dlgTitle = (TextView) findViewById(R.id.dlg_title);
        dlgTitle.setText(title);

        cancelBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(v);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel index is turned back into a map key, so in the example above picking
                // the second row returns "ac".
                if (okListener != null) {
                    int curIndex = contentWheel.getCurrentItem();
                    String value = selectorMap.keyAt(curIndex);
                    okListener.onClick(v, value);
                }
            }
        });

        if (defaultValue != null)
            setDefaultValue(defaultValue);
    }

    public void setOnCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Counts the keys in iteration order until one equals the given value, then selects that
     * index, so "ac" in the example selects row 1. If no key matches, the wheel stays where it is.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        if (contentWheel != null) {
            int valueIndex = 0;
            Set<String> keys = selectorMap.keySet();
            for (String key: keys) {
                if (defaultValue.equals(key)) {
                    contentWheel.setCurrentItem(valueIndex);
                    return;
                }
                valueIndex++;
            }
        }
    }

    public void setOnOkListener(OnDlgOkListener okListener) {
        this.okListener = okListener;
    }


    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dlg_simple_wheel);
    }

    /**
     * Shows the values of the selector map, one per wheel item
     */
    private class TypeSelectorAdapter extends AbstractWheelTextAdapter
    {
        private ArrayMap<String, String> selectorMap;

        protected TypeSelectorAdapter(Context context, ArrayMap<String, String> inSelectorMap)
        {
            // The item layout is passed with no text id; the text view inside it is named
            // separately below.
            super(context, R.layout.text_item, 0);
            selectorMap = inSelectorMap;
            setItemTextResource(R.id.item_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // One wheel item for each map entry.
            return selectorMap.entrySet().size();
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            // Looks up the key at the index and then its value, so the row text is the map's value
            // and not its key.
            return selectorMap.get(selectorMap.keyAt(index));
        }
    }
}
