/*
 * Shows a busy indicator in the action bar for subclasses: once the options menu is inflated, the
 * refreshing item is looked up and given a progress layout as its action view, and
 * setRefreshCompleted later removes it.
 */
package com.nordetix.stickers.activity;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.nordetix.stickers.R;

public class ActionBarRefreshingActivity extends Activity
{
    private boolean mIsRefreshing = false;
    private MenuItem mItemRefreshing;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_sticker_store, menu);
        mItemRefreshing = menu.findItem(R.id.menu_item_refreshing);
        setRefreshing();
        return super.onCreateOptionsMenu(menu);
    }

    public void setRefreshing()
    {
        mIsRefreshing = true;
        // The item is null until the menu exists, so calls made earlier only set the flag.
        if (mItemRefreshing != null)
        {
            mItemRefreshing.setActionView(R.layout.com_nordetix_sticker_actionbar_refreshing);
        }
    }

    public void setRefreshCompleted()
    {
        mIsRefreshing = false;
        if (mItemRefreshing != null)
        {
            mItemRefreshing.setActionView(null);
        }
    }
}
