/*
 * Shows a popup with a title, a text field and OK and Cancel buttons. OK passes the field's
 * current text to the OnDlgOkListener. Cancel only calls its listener, so without one neither
 * button closes the dialog. setDefaultText puts text in the field at any time after construction.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elneria.tfzniot.R;

import razerdp.basepopup.BasePopupWindow;

public class SimpleEditorDlg extends BasePopupWindow {
    private TextView            dlgTitle;
    private EditTextWithDel     contentEditor;
    private View                cancelBtn;
    private View                okBtn;

    private View.OnClickListener cancelListener;
    private OnDlgOkListener okListener;

    private String defaultText;

    /**
     * Receives the clicked view together with the field's text at the moment OK is pressed.
     */
    public interface OnDlgOkListener {
        void onClick(View view, String value);
    }

    public SimpleEditorDlg(Context context, String title) {
        super(context);
        contentEditor = (EditTextWithDel) findViewById(R.id.content_editor);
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
                // The text is read on each click, so edits made after setDefaultText are included.
                if (okListener != null)
                    okListener.onClick(v, contentEditor.getText().toString());
            }
        });

        if (defaultText != null)
            contentEditor.setText(defaultText);
    }

    public void setOnCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * The value is kept in defaultText and shown in the field straight away, since the field
     * already exists by the time a caller can reach this method.
     */
    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        if (contentEditor != null) {
            contentEditor.setText(defaultText);
        }
    }

    public void setOnOkListener(OnDlgOkListener okListener) {
        this.okListener = okListener;
    }


    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dlg_simple_editor);
    }
}
