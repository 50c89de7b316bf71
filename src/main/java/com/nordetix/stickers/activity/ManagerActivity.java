/*
 * Lists the downloaded sticker categories of one type and lets the user remove them. The
 * database's downloaded categories for the type are kept only if StickerUtils confirms them, then
 * shown in a list whose rows carry a remove button. Confirming a removal deletes the category's
 * files, marks it undownloaded in the database, drops it from the list and records it. Leaving the
 * page returns every removed category to the caller.
 */
package com.nordetix.stickers.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.sticker.utils.BoundDisplayer;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.stickers.R;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.db.DatabaseHelper;
import com.nordetix.stickers.utils.StickerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagerActivity extends Activity
{
    public static final String PARAM_KEY_TYPE = "type";
    public static final String RESULT_KEY_REMOVED_STICKER_CATES = "result_key_removed_sticker_cates";

    /**
     * Passes the sticker type that filters the list; onCreate falls back to 0 when it is missing.
     */
    public static final void startActivityForResult(Activity activity, int requestCode, int type)
    {
        Intent intent = new Intent(activity, ManagerActivity.class);
        intent.putExtra(PARAM_KEY_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    private int mType;
    private ListView mLvStickerDownloaded;
    /**
     * Categories removed during this visit, in removal order; finishPage returns them as a
     * Serializable ArrayList extra.
     */
    private ArrayList<StickerCate> mRemovedStickers = new ArrayList<StickerCate>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_manager);
        mType = getIntent().getIntExtra(PARAM_KEY_TYPE, 0);
        initActionBar();
        initViews();
    }

    private void initActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.com_nordetix_sticker_page_title_manager);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    private void initViews()
    {
        mLvStickerDownloaded = (ListView) findViewById(R.id.lv_sticker_downloaded);
        // Database rows are filtered through StickerUtils.isStickerDownloaded, so rows it rejects
        // are neither shown nor removable here; kept ones are flagged with setShown(true).
        List<StickerCate> allCates = DatabaseHelper.getStickerDatabase(this).getDownloadedStickerCatesByType(mType);
        List<StickerCate> cates = new ArrayList<StickerCate>();
        for (StickerCate cate : allCates)
        {
            if (StickerUtils.isStickerDownloaded(cate))
            {
                cate.setShown(true);
                cates.add(cate);
            }
        }
        // The adapter holds this same list, so removals through it change what is displayed.
        mLvStickerDownloaded.setAdapter(new DownloadedStickerAdapter(this, cates));
        // The empty view appears whenever the adapter count is zero, including after the last
        // category is removed.
        mLvStickerDownloaded.setEmptyView(findViewById(R.id.empty));
    }

    private void removeStickerCate(StickerCate cate)
    {
        // Only the folder's direct children are deleted before the folder itself, since
        // File.delete removes a directory only when it is empty.
        File file = new File(cate.getStickerDirPath());
        if (file.exists() && file.isDirectory())
        {
            File[] childFiles = file.listFiles();
            if (childFiles != null && childFiles.length > 0)
            {
                for (File child : childFiles)
                {
                    child.delete();
                }
            }
            file.delete();
        }
        // The database, list and result are updated whether or not the folder existed on disk.
        DatabaseHelper.getStickerDatabase(this).setStickerUnDownloaded(cate.getId());
        ((DownloadedStickerAdapter) mLvStickerDownloaded.getAdapter()).removeStickerCate(cate);
        mRemovedStickers.add(cate);
    }

    private void showRemoveStickerDialog(final StickerCate cate)
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    // Only the confirm button removes; both buttons dismiss the dialog.
                    removeStickerCate(cate);
                    break;

                default:
                    break;
                }
                dialog.dismiss();
            }
        };
        AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(this)
                .setMessage(R.string.com_nordetix_sticker_msg_remove_sticker)
                .setPositiveButton(R.string.com_nordetix_sticker_confirm_remove_sticker, listener)
                .setNegativeButton(R.string.com_nordetix_sticker_cancel_remove_sticker, listener).create();
        dialog.show();
    }

    private void finishPage()
    {
        // RESULT_OK carries the removed categories only when at least one was removed; otherwise
        // the caller gets RESULT_CANCELED with no data.
        if (mRemovedStickers.size() > 0)
        {
            Intent data = new Intent();
            data.putExtra(ManagerActivity.RESULT_KEY_REMOVED_STICKER_CATES, mRemovedStickers);
            setResult(Activity.RESULT_OK, data);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back, and Up through onOptionsItemSelected, both finish here so the removal list reaches
        // the caller.
        finishPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the filtered categories that also handles every row's remove button, using the
     * row's category stored as the button tag.
     */
    class DownloadedStickerAdapter extends BaseAdapter implements View.OnClickListener
    {
        private List<StickerCate> mCates;
        private LayoutInflater mInflater;
        private ImageLoader mImageloLoader;
        private DisplayImageOptions mOptions;

        public DownloadedStickerAdapter(Context context, List<StickerCate> cates)
        {
            // One placeholder drawable covers empty, failed and loading previews; loaded images go
            // through BoundDisplayer.
            mOptions = new DisplayImageOptions.Builder().displayer(new BoundDisplayer()).cacheOnDisc(true)
                    .showImageForEmptyUri(R.drawable.com_nordetix_sticker_cate_preview_loading)
                    .showImageOnFail(R.drawable.com_nordetix_sticker_cate_preview_loading)
                    .showImageOnLoading(R.drawable.com_nordetix_sticker_cate_preview_loading).build();
            mCates = cates;
            mInflater = LayoutInflater.from(context);
            mImageloLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount()
        {
            return mCates.size();
        }

        @Override
        public StickerCate getItem(int position)
        {
            return mCates.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are category ids rather than positions.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.listitem_downloaded_sticker_cate, parent, false);
            }
            StickerCate cate = getItem(position);
            ImageView ivPreview = (ImageView) convertView.findViewById(R.id.iv_preview);
            mImageloLoader.displayImage(cate.getPreviewUrl(), ivPreview, mOptions);

            // Listener and tag are reset on every bind because rows are recycled; otherwise a
            // reused row would remove the category it showed before.
            ImageButton ibDelete = (ImageButton) convertView.findViewById(R.id.ib_remove);
            ibDelete.setOnClickListener(this);
            ibDelete.setTag(cate);
            return convertView;
        }

        public void removeStickerCate(StickerCate cate)
        {
            // List.remove uses equals, so the category must match an element of the list; the view
            // refreshes only when one was removed.
            boolean isRemoved = mCates.remove(cate);
            if (isRemoved)
            {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v)
        {
            // The tag set in getView identifies which category to confirm for removal.
            showRemoveStickerDialog((StickerCate) v.getTag());
        }
    }
}
