/*
 * Keeps one progress dialog per screen that cannot be cancelled; it is built on first use, and
 * subclasses show it before work and dismiss it after.
 */
package com.nordetix.selfiecamera.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import com.nordetix.selfiecamera.R;

/**
 * A screen without an action bar, with a modal waiting dialog.
 */
public class BaseActivity extends Activity {
    private ProgressDialog mWaitingDialog;

    public void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(R.string.please_wait));
            // Back or an outside tap never closes it; only dismissWaitingDialog does, and a second
            // show reuses this instance.
            mWaitingDialog.setCancelable(false);
        }
        mWaitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}
