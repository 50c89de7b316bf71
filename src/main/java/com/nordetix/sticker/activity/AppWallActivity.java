/*
 * Lists recommended apps, each row with an install button. onCreate builds the views and action
 * bar, starts LoadWPDiyAdTask and registers a receiver for CreditsPreference.ACTION_APP_INSTALLED.
 * The task's start callback shows the spinner, and its loaded callback either sets the adapter or
 * shows the empty view. Each row asks CreditsPreference whether its package is installed. Tapping
 * install records the package and asks AppConnect to download the ad. When the installed broadcast
 * arrives, the adapter is refreshed so every row re-reads that state.
 */
package com.nordetix.sticker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordetix.ad.LoadAdUtil;
import com.nordetix.sticker.R;
import com.nordetix.sticker.adapter.CommonAdapter;
import com.nordetix.sticker.adapter.ViewHolder;
import com.nordetix.sticker.preference.CreditsPreference;
import com.nordetix.sticker.task.LoadWPDiyAdTask;

import java.util.List;

import phot.woo.mdm.AppConnect;

/**
 * <p>
 * <b>AppWallActivity</b>代表RECOMMAND更多应用界面
 * 
 */
public class AppWallActivity extends AppCompatActivity implements LoadWPDiyAdTask.OnDiyAdLoadedListener {

    private View emptyView;
    private ListView listView;
    private ProgressBar pgLoading;

    private AppWallAdapter appWallAdapter;

    

    private CreditsPreference pref;
    private AppInstalledReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wall);
        Log.e("break4", "AppWallActivity onCreate");
        pref = new CreditsPreference(this);
        LoadAdUtil.initDiyAdInfo(this);
        initView();
        initActionBar();
        loadData();
        initReceiver();
    }
    
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    	// Pairs with registerReceiver in initReceiver, which onCreate always calls, so receiver is
    	// set by now.
    	unregisterReceiver(receiver);
    }


	private void initReceiver() {
		// The receiver reacts only to this single action.
		IntentFilter filter = new IntentFilter(CreditsPreference.ACTION_APP_INSTALLED);
		this.receiver = new AppInstalledReceiver();
		registerReceiver(receiver, filter);
	}

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.com_nordetix_store_actionbar_bg)));
        actionBar.setTitle(R.string.com_nordetix_sticker_support_us);
        actionBar.setDisplayUseLogoEnabled(false);
        // Shows the Up arrow; onOptionsItemSelected maps it to Back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    private void loadData() {
        new LoadWPDiyAdTask(this, this).exe();
        
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_apps);
        pgLoading = (ProgressBar) findViewById(R.id.pb_loading);
        emptyView = findViewById(R.id.iv_empty_appwall);
        // With no adapter or an empty one, the ListView displays emptyView instead of rows.
        listView.setEmptyView(emptyView);
    }

   

    @Override
    public void onDiyAdLoaded(List<phot.woo.mdm.AdInfo> adInfos) {
        // The spinner is hidden in both cases. A null or empty list leaves the adapter unset, and
        // the empty view is shown explicitly.
        pgLoading.setVisibility(View.GONE);
        if (adInfos != null && !adInfos.isEmpty()) {
            appWallAdapter = new AppWallAdapter(AppWallActivity.this, R.layout.listitem_app_wall, adInfos);
            listView.setAdapter(appWallAdapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onDiyAdStartLoaded() {
		// Hides any empty view left from before, so only the spinner shows while loading.
		emptyView.setVisibility(View.GONE);
        pgLoading.setVisibility(View.VISIBLE);
	}

    /**
     * Binds each AdInfo to a listitem_app_wall row: icon, name, text, and an install button whose
     * look and action depend on the stored installed state.
     */
    private class AppWallAdapter extends CommonAdapter<phot.woo.mdm.AdInfo> {
        private Context mContext;

        public AppWallAdapter(Context context, int layoutId, List<phot.woo.mdm.AdInfo> datas) {
            super(context, layoutId, datas);
            this.mContext = context;
        }

        @Override
        public void inflateData(ViewHolder viewHolder, final phot.woo.mdm.AdInfo adInfo) {
            ImageView ivIcon = (ImageView) viewHolder.getView(R.id.iv_icon);
            TextView tvName = (TextView) viewHolder.getView(R.id.tv_name);
            TextView tvDesc = (TextView) viewHolder.getView(R.id.tv_desc);
            TextView tvIstall = (TextView) viewHolder.getView(R.id.tv_install);

            ivIcon.setImageBitmap(adInfo.getAdIcon());
            tvName.setText(adInfo.getAdName());
            tvDesc.setText(adInfo.getAdText());

            String packageName = adInfo.getAdPackage();
            // Rows can be reused, so the button is re-enabled here before the installed check may
            // disable it again. A disabled button also ignores any click listener left from an
            // earlier row.
            tvIstall.setEnabled(true);
            if (!pref.isAppIntalled(packageName)) {
                tvIstall.setBackgroundResource(R.drawable.com_nordetix_sticker_bg_btn_install);
                tvIstall.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saves the package in CreditsPreference first, then starts the download
                        // by ad id through AppConnect.
                        pref.adAppDownload(adInfo.getAdPackage());
						AppConnect.getInstance(mContext).downloadAd(mContext, adInfo.getAdId());
                    }
                });
            } else {
                tvIstall.setEnabled(false);
                tvIstall.setBackgroundResource(R.drawable.com_nordetix_sticker_bg_btn_installed);
            }

        }

    }
    
    /**
     * Only calls notifyDataSetChanged; the rows then rebind, and inflateData checks the installed
     * state again.
     */
    class AppInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 列表尚未加载时没有可刷新的适配器
			if (appWallAdapter != null) {
				appWallAdapter.notifyDataSetChanged();
			}
		}
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
