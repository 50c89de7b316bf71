/*
 * Shows three switches backed by ApplicationPreference and a column of entry rows, and sends each
 * toggle or tap to a preference setter, a SettingUtils action, an in-app browser page or a dialog,
 * logging an analytics event for most of them. Switch states are read from preferences once in
 * onCreate and written back on every toggle. The save path row both displays the stored path and
 * opens the dialog that edits it; the row is refreshed only after that dialog stores a new value.
 */
package com.nordetix.selfiecamera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.SettingUtils;

/**
 * The settings screen: the options that the camera and the result screen read, and the entries
 * of SettingUtils and of the pages it opens.
 */
public class SettingActivity extends BaseActionbarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String URL_PRIVACY_POLICY = "http://privacy.example/policy/privacy.html";
    private static final String URL_TERMS_OF_USE = "http://privacy.example/policy/termsofservice.html";
    /**
     * These are the two values the watermark switch writes; any stored value other than the "none"
     * one shows the switch as on.
     */
    private static final String WATERMARK_DEFAULT = "watermark_default";
    private static final String WATERMARK_NONE = "watermark_none";
    /**
     * Each of these rows gets this screen as its click listener. Each id must exist in
     * activity_setting, since findViewById is dereferenced without a check, and a row does nothing
     * without a case in onClick.
     */
    private static final int[] ENTRY_IDS = { R.id.tv_save_path, R.id.tv_rate_us, R.id.tv_share, R.id.tv_follow_us,
            R.id.tv_feedback, R.id.tv_hints, R.id.tv_cover_girl, R.id.tv_usage, R.id.tv_privacy_policy,
            R.id.tv_terms_of_use, R.id.tv_about };

    private TextView mSavePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initActionbar(R.string.label_setting);

        initCheckBox(R.id.cb_auto_save, ApplicationPreference.isAutoSave());
        // The switch is checked for any stored watermark except the "none" value, so a value set
        // elsewhere still reads as on.
        initCheckBox(R.id.cb_watermark, !WATERMARK_NONE.equals(ApplicationPreference.getWatermark()));
        initCheckBox(R.id.cb_front_camera_mirror, ApplicationPreference.isFrontCameraMirror());
        mSavePath = (TextView) findViewById(R.id.tv_save_path);
        // tv_save_path is also in ENTRY_IDS, so the same row shows the path and opens the dialog
        // that edits it.
        showSavePath();
        for (int id : ENTRY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void initCheckBox(int id, boolean checked) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        // The state is set before the listener is attached, so loading the stored value does not
        // fire onCheckedChanged, write the value back or log an event.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void showSavePath() {
        // The path is read fresh each time, so after the dialog stores a value the row shows it as
        // ApplicationPreference returns it.
        mSavePath.setText(getString(R.string.setting_save_path, ApplicationPreference.getSavePath().getPath()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_auto_save:
                ApplicationPreference.setAutoSave(isChecked);
                EventUtil.SettingPage.autoSave(isChecked);
                break;
            case R.id.cb_watermark:
                // Turning the switch on always stores the default watermark, replacing any other
                // value that was stored.
                String watermark = isChecked ? WATERMARK_DEFAULT : WATERMARK_NONE;
                ApplicationPreference.setWatermark(watermark);
                EventUtil.SettingPage.watermark();
                EventUtil.WaterMarkPage.watermarkSelected(watermark);
                break;
            case R.id.cb_front_camera_mirror:
                ApplicationPreference.setFrontCameraMirror(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_path:
                showSavePathDialog();
                EventUtil.SettingPage.savePath();
                break;
            case R.id.tv_rate_us:
                SettingUtils.score(this);
                EventUtil.SettingPage.rateUs();
                break;
            case R.id.tv_share:
                SettingUtils.share(this);
                EventUtil.SettingPage.share();
                break;
            case R.id.tv_follow_us:
                SettingUtils.startUsInstagramPage(this);
                EventUtil.SettingPage.followUs();
                break;
            case R.id.tv_feedback:
                SettingUtils.feedback(this);
                EventUtil.SettingPage.feedBack();
                break;
            case R.id.tv_hints:
                openPage(getString(R.string.url_hints));
                EventUtil.SettingPage.hint();
                break;
            case R.id.tv_cover_girl:
                openPage(getString(R.string.url_cover_girl));
                EventUtil.SettingPage.coverModel();
                break;
            case R.id.tv_usage:
                startActivity(new Intent(this, GuideActivity.class));
                EventUtil.SettingPage.usage();
                break;
            case R.id.tv_privacy_policy:
                openPage(URL_PRIVACY_POLICY);
                EventUtil.SettingPage.privacy();
                break;
            case R.id.tv_terms_of_use:
                openPage(URL_TERMS_OF_USE);
                break;
            case R.id.tv_about:
                showAboutDialog();
                EventUtil.SettingPage.aboutUs();
                break;
            default:
                break;
        }
    }

    private void openPage(String url) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The field starts with the current path. The row is rewritten only when OK is pressed with
     * non-empty text, so a cleared field keeps the old path; text of only spaces still counts as
     * non-empty.
     */
    private void showSavePathDialog() {
        final EditText path = new EditText(this);
        path.setText(ApplicationPreference.getSavePath().getPath());
        new AlertDialog.Builder(this).setTitle(R.string.setting_save_path_title).setView(path)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(path.getText())) {
                            ApplicationPreference.setSavePath(path.getText().toString());
                            showSavePath();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void showAboutDialog() {
        String version = "";
        try {
            // If the package lookup fails, the exception is only logged and the dialog still
            // opens, with no version in the message.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(getString(R.string.setting_about_msg, version))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.setting_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button is used as the update action, so the dialog has OK
                        // to close it and this button to hand off to SettingUtils.update.
                        SettingUtils.update(SettingActivity.this);
                    }
                }).show();
    }
}
