/*
 * A compound connection-status button that inflates its own layout, with an icon and a status text
 * view, into this LinearLayout. Every constructor calls init, so the child views are found before
 * setIcon or setStatus can use them. The status text and its color are always changed together,
 * and each setter does nothing when its view was not found.
 */
package com.elneria.tfzniot.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.BaseActivity;

public class BonyConnBtn extends LinearLayout {
    LayoutInflater mInflater;
    TextView textView;
    ImageView imgView;
    BaseActivity act;
    Handler handler;

    public BonyConnBtn(Context context) {
        super(context);
        init(context);
    }

    public BonyConnBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BonyConnBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {
        // Attaching to this layout lets findViewById below find the connect_img and connect_status
        // children.
        LayoutInflater.from(ctx).inflate(R.layout.bony_conn_btn, this, true);
        imgView = (ImageView) findViewById(R.id.connect_img);
        textView = (TextView) findViewById(R.id.connect_status);
    }

    public void setIcon(int id) {
        // A non-positive id leaves the current icon in place.
        if (id > 0 && imgView != null) {
            imgView.setBackgroundResource(id);
        }
    }

    /**
     * Color is a color value passed directly to setTextColor. A missing text view means neither
     * the text nor the color changes.
     */
    public void setStatus(String str, int color) {
        if (textView != null) {
            textView.setText(str);
            textView.setTextColor(color);
        }
    }

}
