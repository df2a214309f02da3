/*
 * Shows a popup with a message and OK and Cancel buttons. Each button runs the listener set for
 * it, if there is one, and otherwise closes the dialog. setOkText and setCancelText only change
 * the button labels.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elneria.tfzniot.R;

import razerdp.basepopup.BasePopupWindow;

public class SimpleAlertDlg extends BasePopupWindow {
    private TextView msgTextView;
    private TextView cancelBtn;
    private TextView okBtn;

    private View.OnClickListener onCancelListener;
    private View.OnClickListener onOkListener;

    public SimpleAlertDlg(Context context, String msg) {
        super(context);

        msgTextView = (TextView) findViewById(R.id.msg);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        msgTextView.setText(msg);

        // Once a cancel listener is set the button no longer dismisses the dialog, so that
        // listener has to call dismiss itself.
        cancelBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelListener != null)
                    onCancelListener.onClick(v);
                else
                    dismiss();
            }
        });

        // The OK button works the same way: a set listener replaces the default dismiss.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOkListener != null)
                    onOkListener.onClick(v);
                else
                    dismiss();
            }
        });
    }

    public void setOnCancelListener(View.OnClickListener cancelListener) {
        onCancelListener = cancelListener;
    }

    public void setOnOkListener(View.OnClickListener okListener) {
        onOkListener = okListener;
    }

    public void setOkText(String okText) {
        okBtn.setText(okText);;
    }

    public void setCancelText(String cancelText) {
        cancelBtn.setText(cancelText);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dlg_simple_alert);
    }
}
