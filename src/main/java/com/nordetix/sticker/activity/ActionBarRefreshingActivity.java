/*
 * Activity base that swaps a menu item's action view between a refreshing layout and nothing; the
 * menu starts in the refreshing state as soon as it is created.
 */
package com.nordetix.sticker.activity;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.nordetix.sticker.R;

/**
 * <p>
 * <b>ActionBarRefreshingActivity</b>代表带有ActionBar刷新的Activity。
 * 
 */
public class ActionBarRefreshingActivity extends Activity {
	/**
	 * Stays null until onCreateOptionsMenu runs, so both setters check for null and only update
	 * the flag before then.
	 */
	private MenuItem mItemRefreshing;
	private boolean mIsRefreshing = false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sticker_store, menu);
		mItemRefreshing = menu.findItem(R.id.menu_item_refreshing);
		// Shows the refreshing view once the menu exists; it stays until setRefreshCompleted is
		// called.
		setRefreshing();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 设置正在刷新
	 */
	public void setRefreshing() {
		this.mIsRefreshing = true;
		if (mItemRefreshing != null) {
			mItemRefreshing.setActionView(R.layout.com_nordetix_sticker_actionbar_refreshing);
		}
	}

	/**
	 * 设置刷新完成
	 */
	public void setRefreshCompleted() {
		this.mIsRefreshing = false;
		if (mItemRefreshing != null) {
			mItemRefreshing.setActionView(null);
		}
	}

	
}
