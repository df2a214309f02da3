package com.elneria.tfzniot.ui.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.net.PortalHttpClient;

/**
 * Base of the tab shell (HomeActivity): the ActivityGroup counterpart of BaseActivity, with the
 * same progress dialogs and CommonHandler.
 */
public abstract class BaseActivityGroup extends ActivityGroup {

    public Context ctx;
    public BoniApplication application;
    public Dialog dialog = null;

    private ProgressDialog pdDialog = null;
    private ProgressDialog myPdDialog = null;
    private ProgressDialog myPdDialog2 = null;

    /** Cancelling a progress dialog drops the pending HTTP requests, as in BaseActivity. */
    private final DialogInterface.OnCancelListener cancelListener =
            new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
            PortalHttpClient.getInstance().shutdown();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getApplicationContext();
        application = (BoniApplication) getApplication();
    }

    public void showProgressDialog(String msg) {
        closeProgressDialog();
        pdDialog = ProgressDialog.show(this, "", msg, true, true);
        pdDialog.setCanceledOnTouchOutside(false);
        pdDialog.setOnCancelListener(cancelListener);
    }

    public void showMyProgressDialog(String msg) {
        closeMyProgressDialog();
        myPdDialog = ProgressDialog.show(this, "", msg, true, true);
        myPdDialog.setCanceledOnTouchOutside(false);
        myPdDialog.setOnCancelListener(cancelListener);
    }

    /** A spinner without dimming, in the myProcessDlg style. */
    public void showMyProgressDialog2(String msg) {
        closeMyProgressDialog2();
        myPdDialog2 = new ProgressDialog(this, R.style.myProcessDlg);
        Window window = myPdDialog2.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0f);
        }
        myPdDialog2.setMessage(msg);
        myPdDialog2.setIndeterminate(false);
        myPdDialog2.setCancelable(true);
        myPdDialog2.setCanceledOnTouchOutside(false);
        myPdDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myPdDialog2.setOnCancelListener(cancelListener);
        myPdDialog2.show();
    }

    public void closeProgressDialog() {
        if (pdDialog != null) {
            pdDialog.dismiss();
            pdDialog = null;
        }
    }

    public void closeMyProgressDialog() {
        if (myPdDialog != null) {
            myPdDialog.dismiss();
            myPdDialog = null;
        }
    }

    public void closeMyProgressDialog2() {
        if (myPdDialog2 != null) {
            myPdDialog2.dismiss();
            myPdDialog2 = null;
        }
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Destroys the embedded page started under id and forgets it, so that the next
     * startActivity with the same id creates a fresh page.
     */
    public void destroy(String id, LocalActivityManager manager) {
        if (manager != null) {
            manager.destroyActivity(id, true);
        }
    }

    /** Closes the plain progress dialog on every message, and the round one on a failure (0). */
    public class CommonHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgressDialog();
            if (msg.what == 0) {
                closeMyProgressDialog();
            }
        }
    }
}
