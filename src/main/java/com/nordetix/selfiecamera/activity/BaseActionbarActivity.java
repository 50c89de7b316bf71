package com.nordetix.selfiecamera.activity;

import android.app.ProgressDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.nordetix.selfiecamera.R;

/**
 * A screen with the support action bar, whose home button goes back; page statistics and a modal
 * waiting dialog.
 */
public class BaseActionbarActivity extends AppCompatActivity {
    private ProgressDialog mWaitingDialog;

    /**
     * Titles the action bar and shows its home button.
     */
    public ActionBar initActionbar(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(titleResId);
        actionBar.setDisplayHomeAsUpEnabled(true);
        return actionBar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void back() {
        finish();
    }

    public void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(R.string.please_wait));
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
