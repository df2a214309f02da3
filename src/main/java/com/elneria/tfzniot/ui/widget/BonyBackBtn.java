/*
 * A compound back button that inflates its own layout, with an image and a text view, into this
 * LinearLayout. Every constructor runs init, so the child views are found before any setter is
 * called. The setters then restyle those children and skip the change when a child is missing.
 */
package com.elneria.tfzniot.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;

public class BonyBackBtn extends LinearLayout {
    LayoutInflater mInflater;
    TextView textView;
    ImageView imgView;

    public BonyBackBtn(Context context) {
        super(context);
        init(context);
    }

    public BonyBackBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BonyBackBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context ctx) {
        // Passing this with attachToRoot true makes the inflated views children of this layout, so
        // findViewById below can find them.
        LayoutInflater.from(ctx).inflate(R.layout.bony_back_btn, this, true);
        imgView = (ImageView) findViewById(R.id.back_img);
        textView = (TextView) findViewById(R.id.back_text);
    }

    public void setIcon(int id) {
        // Ids of zero or less are ignored and the current background stays.
        if (id > 0 && imgView != null) {
            imgView.setBackgroundResource(id);
        }
    }

    /**
     * The argument goes to setTextColor, so it is treated as a color value and not as a resource
     * id.
     */
    public void setColor(int id) {
        if (textView != null) {
            textView.setTextColor(id);
        }
    }

}
