/*
 * Shows a single web page in a full-screen WebView and picks the action bar title by matching the
 * requested URL. The URL comes from the intent's data string, or from the website_url extra when
 * there is no data string. With neither, nothing loads and no action bar is set up. Back, and any
 * options item, first launch MainActivity when the application reports only one started activity.
 */
package com.nordetix.selfiecamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.SelfieApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BrowserActivity extends BaseActionbarActivity {
	/**
	 * Extra key, read only when the intent carries no data string.
	 */
	private static final String PARAM_KEY_URL = "website_url";
	private static final String TAG = "BrowserActivity";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		String urlString = getIntent().getDataString();
		if (TextUtils.isEmpty(urlString)) {
			urlString = getIntent().getStringExtra(PARAM_KEY_URL);
		}
		if (!TextUtils.isEmpty(urlString)) {
			int actionbarNameId;
			// The first matching URL picks the title; a URL that none of the earlier checks match
			// also falls through to label_activity.
			if (getString(R.string.url_cover_girl).equals(urlString)) {
				actionbarNameId = R.string.cover_girl;
			} else if (getString(R.string.url_hints).equals(urlString)) {
				actionbarNameId = R.string.hints;
			} else if ("http://privacy.example/policy/privacy.html".equals(urlString)) {
				actionbarNameId = R.string.privacy_policy;
			} else if ("http://privacy.example/policy/termsofservice.html".equals(urlString)) {
				actionbarNameId = R.string.terms_of_use;
			} else if (getString(R.string.activity_page_url).equals(urlString)) {
				actionbarNameId = R.string.label_activity;
			}else{
				actionbarNameId = R.string.label_activity;
			}
			initActionbar(actionbarNameId);
			WebSettings setting = webView.getSettings();
			
			// JavaScript is enabled for the loaded page, while file access stays off.
			setting.setJavaScriptEnabled(true);
			setting.setAllowFileAccess(false);
			webView.loadUrl(urlString);
			//HTML5 features
			try {
				Log.d(TAG, "Enabling HTML5-Features");
	    		// The HTML5 storage setters are looked up by name. All six share one try block, so
	    		// a lookup or call that throws skips every later step, while the earlier ones stay
	    		// applied. The database and cache paths are built from the package name.
	    		Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE});
	    		m1.invoke(setting, Boolean.TRUE);
	    		
	    		Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE});
	    		m2.invoke(setting, Boolean.TRUE);
	    		
	    		Method m3 = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
	    		m3.invoke(setting, "/data/data/" + getPackageName() + "/databases/");
	    		
	    		Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE});
	    		// 1024*1024*8 is 8,388,608 bytes; invoke widens the boxed Integer to the long
	    		// parameter.
	    		m4.invoke(setting, 1024*1024*8);
	    		
	    		Method m5 = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
	    		m5.invoke(setting, "/data/data/" + getPackageName() + "/cache/");
	    		
	    		Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE});
	    		m6.invoke(setting, Boolean.TRUE);
	    		
	    		Log.d(TAG, "Enabled HTML5-Features");
	    		
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "Reflection fail", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Reflection fail", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Reflection fail", e);
			}
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, not only home, acts as back.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		// When the application count reports a single started activity, MainActivity is launched
		// before this one finishes, so backing out opens it rather than closing the app.
		if((SelfieApplication.getApplication().getStartedActivitysCount()) == 1){
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}

}
