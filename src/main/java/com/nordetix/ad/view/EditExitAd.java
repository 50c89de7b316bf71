/*
 * Builds a dialog that cannot be cancelled and advertises one app by its icon and description. It
 * routes three taps, logging each one through EventUtil.Exit first. Cancel dismisses the dialog,
 * confirm hands the dialog to a listener the caller supplies, and the ad area launches the app or
 * searches for it. onCreate loads the app from DatabaseHelper.getShareApp, falls back to a
 * built-in entry, and only then wires the install listener. Confirm never dismisses the dialog
 * itself, so the exit listener must close it or leave the screen.
 */
package com.nordetix.ad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ad.R;
import com.nordetix.ad.util.EventUtil;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.apps.db.DatabaseHelper;
import com.nordetix.moreapp.util.RCAppUtils;

public class EditExitAd extends Dialog implements View.OnClickListener{

    private Context mContext;
    private TextView tvDesc;
    private CircleImageView civIcon;
    private TextView tvSubmit;
    private TextView tvCancel;
    private RelativeLayout rlAd;
    /**
     * Runs on the confirm button. While it is null, confirm only logs the event and the dialog
     * stays open.
     */
    private EditExitAd.OnClickListener mExitClickListener;
    /**
     * Assigned only in onCreate, so it stays null until the dialog is first created.
     */
    private EditExitAd.OnClickListener mInstallClickListener;
    private DisplayImageOptions    optIcon;
    private ImageLoader            imageLoader;

    /**
     * A callback that receives the dialog. Its name clashes with the implemented
     * View.OnClickListener, which is why the class qualifies it as EditExitAd.OnClickListener.
     */
    public interface OnClickListener{
        void onClick(EditExitAd dialog);
    }

    public EditExitAd(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // With back press and outside taps disabled, the dialog closes only through cancel or
        // through what the exit listener does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initImageLoader();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // An empty or failing icon URL falls back to the bundled default icon. Loaded icons are
        // kept in the memory cache.
        optIcon = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.com_nordetix_ad_sdk_exit_default_icon)
                .showImageOnFail(R.drawable.com_nordetix_ad_sdk_exit_default_icon)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     */
    private void initView() {
        rlAd = (RelativeLayout)findViewById(R.id.rl_ad);
        civIcon = (CircleImageView)findViewById(R.id.civ_icon);
        tvDesc = (TextView)findViewById(R.id.tv_desc);
        tvSubmit = (TextView)findViewById(R.id.tv_submit);
        tvCancel = (TextView)findViewById(R.id.tv_cancel);
        rlAd.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_nordetix_ad_sdk_edit_exit_dialog);
        initView();
        // A null result means no app is stored. The built-in entry below then supplies the title,
        // description, package and icon.
        AndroidApp exitApp = DatabaseHelper.getShareApp(mContext);
        if(exitApp == null){
            // fall back to a built-in app entry when none is stored
            String iconUrl = "drawable://" + R.drawable.com_nordetix_ad_sdk_exit_default_icon;
            exitApp = new AndroidApp(0,mContext.getString(R.string.com_nordetix_ad_sdk_edit_exit_title)
                    ,"com.nordetix.selfiecamera", iconUrl,"",
                    mContext.getString(R.string.com_nordetix_ad_sdk_edit_exit_desc),0,"",0,"",0,"");
        }
        setDesc(exitApp.getDesc());
        setIconUrl(exitApp.getIconUrl());
        // The anonymous listener can only capture an effectively final variable, and exitApp may
        // be reassigned above.
        AndroidApp finalExitApp = exitApp;
        setInstallClickListener(new EditExitAd.OnClickListener() {
            @Override
            public void onClick(EditExitAd dialog) {
                installApp(finalExitApp.getPackageName());
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    private void setDesc(String desc){
        tvDesc.setText(desc);
    }

    private void setIconUrl(String iconUrl){
        imageLoader.displayImage(iconUrl, civIcon, optIcon);
    }

    public EditExitAd setExitClickListener(EditExitAd.OnClickListener exitClickListener){
        this.mExitClickListener = exitClickListener;
        return  this;
    }

    private void setInstallClickListener(EditExitAd.OnClickListener installClickListener){
    this.mInstallClickListener = installClickListener;
    }

    private void installApp(String packageName){
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageInfo packageInfo = null;
        try {
            // Checks whether the package is installed. A NameNotFoundException leaves packageInfo
            // null, so an absent package such as com.nordetix.selfiecamera leads to a Google Play
            // search instead of a launch.
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // open the app if installed, otherwise look it up in Google Play
        if(packageInfo == null){
            RCAppUtils.searchAppInGooglePlay(mContext,packageName);
        }else {
            RCAppUtils.startApplication(mContext,packageName,"");
        }
    }

    /**
     * The three ids are checked separately. Each branch logs its event before acting, and the two
     * listener branches skip the callback while it is null.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_cancel){
            EventUtil.Exit.exit_cancel(mContext);
            EditExitAd.this.dismiss();
        }

        if(v.getId() == R.id.tv_submit){
            EventUtil.Exit.exit_submit(mContext);
            if(mExitClickListener != null){
                mExitClickListener.onClick(this);
            }
        }

        if(v.getId() == R.id.rl_ad){
            EventUtil.Exit.exit_moreapp(mContext);
            if(mInstallClickListener != null){
                mInstallClickListener.onClick(this);
            }
        }
    }
}
