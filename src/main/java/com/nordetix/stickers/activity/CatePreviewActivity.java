/*
 * Previews one sticker category and lets the user download it. On creation it reads the category
 * and store type from the launching intent, shows the cover image, and fetches thumbnail URLs in a
 * background task to fill the grid. The download button starts a zip download whose task posts
 * progress, success and failure messages to a main-thread handler. Success unzips into a
 * per-category folder, records it in the database and turns the button into a way back. Back or Up
 * during a download asks before cancelling, and finishPage reports the downloaded category to the
 * caller.
 */
package com.nordetix.stickers.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nordetix.sticker.utils.BoundDisplayer;
import com.nordetix.moreapp.util.DoPost;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.stickers.R;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.db.DatabaseHelper;
import com.nordetix.stickers.task.StickerZipDownloadTask;
import com.nordetix.stickers.umeng.UmengUtils;
import com.nordetix.sticker.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatePreviewActivity extends Activity implements View.OnClickListener
{
    private static final String PARAM_KEY_STICKER_CATE = "param_key_sticker_cate";
    private static final String PARAM_KEY_STORE_TYPE = "param_key_store_type";

    /**
     * Codes handed to the download task in startDownload and matched in mDownloadHandler.
     */
    private static final int MSG_WHAT_DOWNLOAD_SUCCESS = 70000;
    private static final int MSG_WHAT_DOWNLOAD_FAILED = 70001;
    private static final int MSG_WHAT_DOWNLOAD_PROGRESS = 70002;
    private static final int MSG_WHAT_DOWNLOAD_CANCELED = 70003;

    /**
     * Result extras: the downloaded category, plus a true flag when the user leaves through the
     * download button after success.
     */
    public static final String RESULT_KEY_BACK_TO_VIEW = "result_key_back_to_view";
    public static final String RESULT_KEY_DOWNLOADED_STICKER_CATE = "result_key_downloaded_sticker_cate";

    /**
     * Launches the preview for a result; the category travels as a Serializable extra and must be
     * non-null, since onCreate reads its name, URLs and size straight away.
     */
    public static final void startActivityForResult(Activity context, int storeType, StickerCate cate, int requestCode)
    {
        Intent intent = new Intent(context, CatePreviewActivity.class);
        intent.putExtra(PARAM_KEY_STICKER_CATE, cate);
        intent.putExtra(PARAM_KEY_STORE_TYPE, storeType);
        context.startActivityForResult(intent, requestCode);
    }

    private int mStoreType;
    private StickerCate mCate;
    /**
     * Target zip path, set in startDownload and read by unZipFile after success.
     */
    private String mZipPath;
    /**
     * Set only after unzipping and the database update succeed; it switches the download button to
     * finishing the page and decides the result code.
     */
    private boolean isDownloadSucess = false;

    private GridView mGvPreview;
    private ImageButton mIbDownload;
    private FrameLayout mFrameProgressDownload;
    private ProgressBar mPbDownloadProgress;
    private TextView mTvProgress;
    private StickerZipDownloadTask mDownloadTask;
    private LoadStickerPreviewTask mLoadTask;
    /**
     * Created on the main thread, so the no-argument Handler runs these messages there and the UI
     * can be updated directly; the canceled code falls to default and changes nothing.
     */
    private Handler mDownloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_WHAT_DOWNLOAD_SUCCESS:
                setDownloadSuccess();
                break;
            case MSG_WHAT_DOWNLOAD_FAILED:
                setDownloadFailed();
                break;
            case MSG_WHAT_DOWNLOAD_PROGRESS:
                // msg.obj must hold an Integer downloaded size; a null passes the cast and is
                // ignored by setDownloadProgress.
                setDownloadProgress((Integer) msg.obj);
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_cate_preview);
        // initData must run first because the action bar and views read mCate; loading starts
        // last, once the grid exists to receive the adapter.
        initData();
        initActionBar();
        initViews();
        startLoad();
    }

    private void initActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(mCate.getName());
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    private void startLoad()
    {
        // Kept in a field so onDestroy can cancel it while it runs.
        mLoadTask = new LoadStickerPreviewTask(mCate.getId());
        mLoadTask.execute();
    }

    private void initData()
    {
        // Store type defaults to 0 when absent and is used only for the analytics call in
        // startDownload.
        mStoreType = getIntent().getIntExtra(PARAM_KEY_STORE_TYPE, 0);
        mCate = (StickerCate) getIntent().getSerializableExtra(PARAM_KEY_STICKER_CATE);
    }

    private void initViews()
    {
        DisplayImageOptions optsPreview;
        optsPreview = new DisplayImageOptions.Builder().displayer(new BoundDisplayer()).build();
        ImageView ivCatePreview = (ImageView) findViewById(R.id.iv_cate_preview);
        ImageLoader.getInstance().displayImage(mCate.getPreviewUrl(), ivCatePreview, optsPreview);

        mIbDownload = (ImageButton) findViewById(R.id.ib_download);
        mIbDownload.setOnClickListener(this);

        mGvPreview = (GridView) findViewById(R.id.gv_previews);

        mPbDownloadProgress = (ProgressBar) findViewById(R.id.pb_download);
        // The bar's maximum is the category size cast to int, so downloaded sizes from the task
        // map directly onto it.
        mPbDownloadProgress.setMax((int) mCate.getSize());

        mFrameProgressDownload = (FrameLayout) findViewById(R.id.frame_progressbar_download);
        mTvProgress = (TextView) findViewById(R.id.tv_progerss);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.ib_download)
        {
            // Before success the button starts a download, and any exception, such as a
            // FileNotFoundException from startDownload, becomes an external-storage toast; after
            // success the same button closes the page with the back-to-view flag.
            if (!isDownloadSucess)
            {
                try
                {
                    startDownload();
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), R.string.com_nordetix_sticker_sdcard_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                finishPage(true);
            }
        }
    }

    private void showDownload(boolean isShow)
    {
        // isShow true brings back the button and hides the progress frame (INVISIBLE keeps its
        // space); false shows the frame and removes the button (GONE).
        int pbVisibility = isShow ? View.INVISIBLE : View.VISIBLE;
        int ibVisibility = isShow ? View.VISIBLE : View.GONE;
        mFrameProgressDownload.setVisibility(pbVisibility);
        mIbDownload.setVisibility(ibVisibility);
    }

    private void startDownload() throws FileNotFoundException
    {
        // Builds <external storage>/.nordetix/store/<id>.zip, e.g. category 12 gives
        // .../.nordetix/store/12.zip; unZipFile later extracts it to .../store/12.
        StringBuilder sbTargetPath = new StringBuilder();
        sbTargetPath.append(new File(Environment.getExternalStorageDirectory(), ".nordetix/store").getPath())
                .append(File.separatorChar).append(mCate.getId()).append(".zip");
        mZipPath = sbTargetPath.toString();
        mDownloadTask = new StickerZipDownloadTask(mCate.getDownloadUrl(), mZipPath, (int) mCate.getSize());
        // Records the download event with store type and category id before the transfer starts,
        // so it is logged even if the download later fails.
        UmengUtils.Store.download(getApplicationContext(), mStoreType, mCate.getId());
        mTvProgress.setText("0%");
        showDownload(false);
        mDownloadTask.setHandler(mDownloadHandler, MSG_WHAT_DOWNLOAD_SUCCESS, MSG_WHAT_DOWNLOAD_FAILED,
                MSG_WHAT_DOWNLOAD_PROGRESS, MSG_WHAT_DOWNLOAD_CANCELED);
        mDownloadTask.startDownload();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling a running AsyncTask keeps onPostExecute from running, so the grid of a
        // destroyed activity is not touched; a running download is cancelled as well.
        if (mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        if (isDownloading())
        {
            mDownloadTask.cancel();
        }
    }

    private void setDownloadSuccess()
    {
        try
        {
            // Unzipping comes first: an IOException skips the database update and the flag, and
            // goes to the failure path so the user can retry.
            String dirPath = unZipFile();
            mIbDownload.setImageResource(R.drawable.com_nordetix_sticker_download_success);
            showDownload(true);

            long downloadTime = System.currentTimeMillis();
            // One timestamp is shared by the database row and the in-memory category returned to
            // the caller, so both agree.
            DatabaseHelper.getStickerDatabase(this).setStickerDownloaded(mCate.getId(), dirPath, downloadTime);
            mCate.setStickerDirPath(dirPath);
            mCate.setDownloadTime(downloadTime);
            mCate.setLooked(false);
            isDownloadSucess = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setDownloadFailed();
        }
    }

    private void setDownloadFailed()
    {
        Toast.makeText(getApplicationContext(), R.string.com_nordetix_sticker_download_failed, Toast.LENGTH_SHORT)
                .show();
        showDownload(true);
    }

    private String unZipFile() throws IOException
    {
        // Returns null when mZipPath is empty or no regular file exists there; otherwise extracts
        // into .../.nordetix/store/<id>, deletes the zip and returns that folder's path.
        String dirPath = null;
        if (!TextUtils.isEmpty(mZipPath))
        {
            File zipFile = new File(mZipPath);
            if (zipFile.exists() && zipFile.isFile())
            {
                StringBuilder sbDirPath = new StringBuilder();
                sbDirPath.append(new File(Environment.getExternalStorageDirectory(), ".nordetix/store"))
                        .append(File.separatorChar).append(mCate.getId());
                dirPath = sbDirPath.toString();
                ZipUtils.unZipFiles(zipFile, dirPath);
                zipFile.delete();
            }
        }
        return dirPath;
    }

    private void setDownloadProgress(Integer downloadedSize)
    {
        // Null progress is ignored; the label shows whole percent and the bar the raw size.
        if (downloadedSize != null)
        {
            mTvProgress.setText(getPercentInt(downloadedSize) + "%");
            mPbDownloadProgress.setProgress(downloadedSize);
        }
    }

    private int getPercentInt(float downloadedSize)
    {
        // Float division then truncation: 512000 of 2048000 gives 0.25 * 100 = 25; a size of 0
        // yields infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        return (int) (downloadedSize / (float) mCate.getSize() * 100);
    }

    @Override
    public void onBackPressed()
    {
        // While a download is running, Back asks for confirmation instead of leaving; otherwise
        // the page closes without the back-to-view flag.
        if (isDownloading())
        {
            showCancelDownloadTaskDialog();
        }
        else
        {
            finishPage(false);
        }
    }

    private boolean isDownloading()
    {
        return mDownloadTask != null && mDownloadTask.isDownloading();
    }

    private void showCancelDownloadTaskDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    // Rechecked because the download may have finished while the dialog was open;
                    // the negative button only dismisses, leaving the download running.
                    if (isDownloading())
                    {
                        mDownloadTask.cancel();
                        finishPage(false);
                    }
                    break;

                default:
                    break;
                }
                dialog.dismiss();
            }
        };

        AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(this)
                .setPositiveButton(R.string.com_nordetix_sticker_cancel_download, listener)
                .setNegativeButton(R.string.com_nordetix_sticker_still_download, listener)
                .setMessage(R.string.com_nordetix_sticker_msg_cancel_download).create();
        dialog.show();
    }

    private void finishPage(boolean backToView)
    {
        // RESULT_OK with the category is returned only after a successful download; the
        // back-to-view extra is put only when true, so readers must treat its absence as false.
        if (isDownloadSucess)
        {
            Intent data = new Intent();
            data.putExtra(RESULT_KEY_DOWNLOADED_STICKER_CATE, mCate);
            if (backToView)
            {
                data.putExtra(RESULT_KEY_BACK_TO_VIEW, backToView);
            }
            setResult(Activity.RESULT_OK, data);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // Up goes through onBackPressed so it gets the same download confirmation.
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches thumbnail URLs for one category off the main thread and hands them to the grid.
     */
    class LoadStickerPreviewTask extends AsyncTask<Void, Void, String[]>
    {
        private int mCateId;

        public LoadStickerPreviewTask(int cateId)
        {
            super();
            mCateId = cateId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params)
        {
            JSONObject jsonParams = new JSONObject();
            String[] result = null;
            try
            {
                // Posts a JSON body {"stickId": id} and accepts only status 10000, taking each
                // list element's url field in order.
                jsonParams.put("stickId", mCateId);
                String response = DoPost.doPost("http://sticker-api.example/web/stickNew/getStickThumb.do",
                        jsonParams.toString());
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.getInt("status") == 10000)
                {
                    JSONArray arrayUrls = jsonResponse.getJSONArray("list");
                    result = new String[arrayUrls.length()];
                    for (int i = 0; i < result.length; i++)
                    {
                        result[i] = arrayUrls.getJSONObject(i).getString("url");
                    }
                }
            }
            catch (Exception e)
            {
                // Any network or JSON error is logged; if it happens inside the loop the partly
                // filled array is still returned with its remaining entries null, which the
                // adapter shows with the empty-URI placeholder.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            // A null result leaves the grid without an adapter, so it stays empty.
            if (result != null)
            {
                mGvPreview.setAdapter(new PreviewAdapter(CatePreviewActivity.this, result));
            }
        }
    }

    class PreviewAdapter extends BaseAdapter
    {
        private DisplayImageOptions mImageOptions;

        private String[] mPaths;
        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;

        public PreviewAdapter(Context context, String[] paths)
        {
            // The same loading drawable stands in for empty URLs, failures and images still
            // loading; power-of-two sampling decodes thumbnails at reduced size.
            mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
                    .showImageForEmptyUri(R.drawable.com_nordetix_sticker_sticker_loading)
                    .showImageOnFail(R.drawable.com_nordetix_sticker_sticker_loading)
                    .showImageOnLoading(R.drawable.com_nordetix_sticker_sticker_loading)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
            // Copies the array so later changes to the caller's array don't affect the grid.
            mPaths = Arrays.copyOf(paths, paths.length);
            mInflater = LayoutInflater.from(context);
            mImageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount()
        {
            return mPaths.length;
        }

        @Override
        public String getItem(int position)
        {
            return mPaths[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Cells are recycled, and the image is re-requested for every position so a reused
            // cell doesn't keep the old thumbnail.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.griditem_sticker_preview, parent, false);
            }
            ImageView ivPreview = (ImageView) convertView.findViewById(R.id.iv_preview);

            mImageLoader.displayImage(getItem(position), ivPreview, mImageOptions);

            return convertView;
        }
    }
}
