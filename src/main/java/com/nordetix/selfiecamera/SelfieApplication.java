/*
 * At process start it publishes itself for static access, fills Constants, configures the image
 * loader, builds the filter catalogue and registers with WeChat through its SDK. A lifecycle
 * callback then keeps a running count of activities between onActivityCreated and
 * onActivityDestroyed.
 */
package com.nordetix.selfiecamera;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Sets up the image loader and WeChat at start, and counts the activities that are alive.
 */
public class SelfieApplication extends Application {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static SelfieApplication sApplication;
    private static boolean sFiltersInited;
    private int mStartedActivitysCount;
    private boolean mIsWechatRegisted;

    public static SelfieApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, so code they reach, such as ApplicationPreference, can
        // already call getApplication.
        sApplication = this;
        Constants.init(this);
        initImageLoader();
        // The catalogue is static, so it is built once per process, not once per Application.
        if (!sFiltersInited) {
            sFiltersInited = true;
            CameraFilterFactory.init(this);
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        // Stores registerApp's boolean result; isWechatRegisted reports it, and nothing here
        // retries.
        mIsWechatRegisted = api.registerApp(WECHAT_APP_ID);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Lifecycle callbacks arrive on the main thread, so the counter is changed without
                // locking.
                mStartedActivitysCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mStartedActivitysCount--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private void initImageLoader() {
        // Memory and disk caching become the default for every display request that passes no
        // options of its own.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build();
        // ImageLoader must be initialised before any display call, and doing it in onCreate puts
        // it ahead of every activity.
        ImageLoader.getInstance().init(config);
    }

    /**
     * The activities created and not yet destroyed.
     */
    public int getStartedActivitysCount() {
        return mStartedActivitysCount;
    }

    public boolean isWechatRegisted() {
        return mIsWechatRegisted;
    }
}
