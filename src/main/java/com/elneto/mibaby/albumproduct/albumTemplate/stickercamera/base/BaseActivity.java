/*
 * Keeps one reusable progress dialog per screen and builds two-button alerts on demand.
 * showProgressDialog creates the dialog on first use and reconfigures the same instance on every
 * later call; dismissProgressDialog closes it only while it is showing.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.elneto.mibaby.base.BabyActivity;

/**
 * 编辑页的基类：一个加载框和一个两键提示框
 */
public class BaseActivity extends BabyActivity {
    public ProgressDialog mProgressDialog;

    public void showProgressDialog(String msg) {
        // Cancelable, with no cancel listener.
        showProgressDialog(msg, true, null);
    }

    public void showProgressDialog(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        // The listener is replaced on every call, so passing null clears a listener set by an
        // earlier call.
        mProgressDialog.setOnCancelListener(cancelListener);
        // Once the activity is finishing, the dialog is still configured but not shown.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void alert(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener,
                      String negative, DialogInterface.OnClickListener negativeListener) {
        // Builds a new dialog on each call; a null button listener just closes the dialog when
        // that button is pressed.
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).show();
    }
}
