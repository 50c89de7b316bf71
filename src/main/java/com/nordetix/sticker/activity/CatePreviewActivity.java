/*
 * Preview and download screen for one sticker category. It is started for a result with a
 * serialized StickerCate and a store type. It shows the cover image and fetches preview URLs in
 * LoadStickerPreviewTask for the grid. The download button either starts StickerZipDownloadTask
 * or, when CreditsPreference disallows downloading, opens a dialog leading to AppWallActivity. The
 * task reports through mDownloadHandler. On success the zip is unpacked under the sticker folder,
 * deleted, and recorded in the database. finishPage returns the category with RESULT_OK only after
 * a successful download; otherwise it returns RESULT_CANCELED.
 */
package com.nordetix.sticker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.nordetix.moreapp.util.DoPost;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.sticker.Constants;
import com.nordetix.sticker.R;
import com.nordetix.sticker.bean.StoreType;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.sticker.db.DatabaseHelper;
import com.nordetix.sticker.preference.CreditsPreference;
import com.nordetix.sticker.task.StickerZipDownloadTask;
import com.nordetix.sticker.umeng.UmengUtils;
import com.nordetix.sticker.utils.BoundDisplayer;
import com.nordetix.sticker.utils.StickerUtils;
import com.nordetix.sticker.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * <b>CatePreviewActivity</b>代表贴纸预览页
 * 
 */
public class CatePreviewActivity extends ActionBarActivity implements OnClickListener {
	private static String TAG = "CatePreviewActivity";

	/**
	 * The extra keys are private, so callers must go through startActivityForResult below to
	 * supply them.
	 */
	private static final String PARAM_KEY_STORE_TYPE = "param_key_store_type";
	private static final String PARAM_KEY_STICKER_CATE = "param_key_sticker_cate";

	/**
	 * Result extra carrying mCate, whose dir path, download time and looked flag were updated on
	 * success.
	 */
	public static final String RESULT_KEY_DOWNLOADED_STICKER_CATE = "result_key_downloaded_sticker_cate";
	/**
	 * Boolean extra, added only when the page is closed by tapping the download button after
	 * success.
	 */
	public static final String RESULT_KEY_BACK_TO_VIEW = "result_key_back_to_view";
	
	private StickerCate mCate;
	private int mStoreType;
	private String mZipPath;
	private LoadStickerPreviewTask mLoadTask;
	private StickerZipDownloadTask mDownloadTask;
	private ImageButton mIbDownload;
	private GridView mGvPreview;
	private FrameLayout mFrameProgressDownload;
	private ProgressBar mPbDownloadProgress;
	private TextView mTvProgress;
	/**
	 * Becomes true when the category was already downloaded or after unzipping succeeds. From then
	 * on the download button closes the page instead of downloading.
	 */
	private boolean isDownloadSucess = false;
	private CreditsPreference pref;
	private Dialog dialog;
	/**
	 * These what codes are given to the download task through setHandler. The handler, created on
	 * the activity's thread, turns each one into a UI update.
	 */
	private static final int MSG_WHAT_DOWNLOAD_SUCCESS = 70000;
	private static final int MSG_WHAT_DOWNLOAD_FAILED = 70001;
	private static final int MSG_WHAT_DOWNLOAD_PROGRESS = 70002;
	private static final int MSG_WHAT_DOWNLOAD_CANCELED = 70003;
	private Handler mDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_DOWNLOAD_SUCCESS:
				setDownloadSuccess();
				break;
			case MSG_WHAT_DOWNLOAD_FAILED:
				setDownloadFailed();
				break;
			case MSG_WHAT_DOWNLOAD_PROGRESS:
				// obj holds the amount downloaded, in the unit of mCate.getSize(), which is also
				// the progress bar's max.
				setDownloadProgress((Integer) msg.obj);
				break;
			case MSG_WHAT_DOWNLOAD_CANCELED:
				// do nothing
				break;
			default:
				break;
			}
		}
	};

	/**
	 * This is the only place that sets both extras; initData reads them back by the same keys.
	 */
	public static final void startActivityForResult(Activity context, int storeType, StickerCate cate, int requestCode) {
		Intent intent = new Intent(context, CatePreviewActivity.class);
		intent.putExtra(PARAM_KEY_STICKER_CATE, cate);
		intent.putExtra(PARAM_KEY_STORE_TYPE, storeType);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_cate_preview);

		// initData must run first because the action bar, the views and the loader all read mCate.
		// checkIsDownloaded runs after initViews because it touches mIbDownload.
		initData();
		initActionBar();
		initViews();
		startLoad();
		checkIsDownloaded();
	}

	private void checkIsDownloaded() {
		// For an already downloaded category the button shows the success icon and the progress
		// frame stays hidden.
		if(StickerUtils.isStickerDownloaded(mCate)) {
			mIbDownload.setImageResource(R.drawable.com_nordetix_sticker_download_success);
			showDownload(true);
			isDownloadSucess = true;
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		String title = mCate.getName();
		// A trailing "_c" suffix is dropped from the title: "Cats_c" becomes "Cats" and "a_b_c"
		// becomes "a_b", but "Cats_v2" is kept unchanged.
		if (title.contains("_")) {
			String sub = title.substring(title.lastIndexOf("_"));
			if ("_c".equals(sub)) {
				title = mCate.getName().substring(0, mCate.getName().lastIndexOf("_"));
			} else {
				title = mCate.getName();
			}
		}
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.com_nordetix_store_actionbar_bg)));
		actionBar.setTitle(title);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	private void startLoad() {
		mLoadTask = new LoadStickerPreviewTask(mCate.getId());
		mLoadTask.execute();
	}

	private void initData() {
		// Falls back to StoreType.TYPE_STICKER when the extra is missing.
		mStoreType = getIntent().getIntExtra(PARAM_KEY_STORE_TYPE, StoreType.TYPE_STICKER);
		mCate = (StickerCate) getIntent().getSerializableExtra(PARAM_KEY_STICKER_CATE);
		pref = new CreditsPreference(this);
	}

	
	private void initViews() {
		DisplayImageOptions optsPreview = new DisplayImageOptions.Builder().displayer(new BoundDisplayer()).build();
		ImageView ivCatePreview = (ImageView) findViewById(R.id.iv_cate_preview);
		String previewUrl = mCate.getPreviewUrl();
		ImageLoader.getInstance().displayImage(previewUrl, ivCatePreview, optsPreview);

		mIbDownload = (ImageButton) findViewById(R.id.ib_download);
		mIbDownload.setOnClickListener(this);

		mGvPreview = (GridView) findViewById(R.id.gv_previews);

		mPbDownloadProgress = (ProgressBar) findViewById(R.id.pb_download);
		// The max is the category size cast to int, so setProgress receives raw downloaded amounts
		// rather than percentages.
		mPbDownloadProgress.setMax((int) mCate.getSize());
		mFrameProgressDownload = (FrameLayout) findViewById(R.id.frame_progressbar_download);
		mTvProgress = (TextView) findViewById(R.id.tv_progerss);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_download:
			// Before success the button downloads. Afterwards the same button finishes the page
			// with backToView set to true.
			if(!isDownloadSucess) {
				// When CreditsPreference refuses, the app-wall dialog is shown instead of starting
				// a download.
				boolean stickerCanDownload = pref.isStickerCanDownload();
		        if (stickerCanDownload) {
		        	try {
						startDownload();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), R.string.com_nordetix_sticker_sdcard_error, Toast.LENGTH_SHORT).show();
					}
		        } else {
		        	try {
		        		showAdDialog();
		        	} catch (Exception e) {
		        		e.printStackTrace();
						Toast.makeText(getApplicationContext(), R.string.com_nordetix_sticker_sdcard_error, Toast.LENGTH_SHORT).show();
		        	}
		        }
			} else {
				finishPage(true);
			}
			break;

		default:
			break;
		}
	}

	private void showAdDialog() {
		// The dialog is built once and reused. Its button listeners dismiss it through the field.
		if(dialog == null) {
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Neither Back nor an outside touch closes it, so only the two buttons can.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_goto_appwall, null);
			dialog.setContentView(view);

			dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					UmengUtils.Support.ignore(CatePreviewActivity.this);
				}
			});
			dialog.findViewById(R.id.tv_submit).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent appWallIntent = new Intent(CatePreviewActivity.this, AppWallActivity.class);
					startActivity(appWallIntent);
					dialog.dismiss();
					UmengUtils.Support.support(CatePreviewActivity.this);
				}
			});
		}
		dialog.show();
		
	}

	private void showDownload(boolean isShow) {
		// showDownload(true) hides the progress frame but keeps its space and shows the button.
		// showDownload(false) shows the frame and removes the button from the layout.
		int pbVisibility = isShow ? View.INVISIBLE : View.VISIBLE;
		int ibVisibility = isShow ? View.VISIBLE : View.GONE;

		mFrameProgressDownload.setVisibility(pbVisibility);
		mIbDownload.setVisibility(ibVisibility);
	}

	private void startDownload() throws FileNotFoundException {
		// startDownload
		StringBuilder sbTargetPath = new StringBuilder();
		// For category id 42 this gives <external storage>/.nordetix/store/42.zip.
		sbTargetPath.append(new File(Environment.getExternalStorageDirectory(), Constants.STICKER_DIR).getPath()).append(File.separatorChar).append(mCate.getId()).append(".zip");
		mZipPath = sbTargetPath.toString();
			mDownloadTask = new StickerZipDownloadTask(mCate.getDownloadUrl(), mZipPath, (int) mCate.getSize());

		UmengUtils.Store.download(getApplicationContext(), mStoreType, mCate.getId());
		// Resets the label so a percentage from an earlier failed attempt is not shown.
		mTvProgress.setText("0%");
		showDownload(false);
		mDownloadTask.setHandler(mDownloadHandler, MSG_WHAT_DOWNLOAD_SUCCESS, MSG_WHAT_DOWNLOAD_FAILED, MSG_WHAT_DOWNLOAD_PROGRESS, MSG_WHAT_DOWNLOAD_CANCELED);
		mDownloadTask.startDownload();
	}

	
	@Override
	protected void onDestroy() {
		// before destroy, need to check task status,.
		super.onDestroy();
		// Only a running preview load is cancelled here; a download in progress is stopped through
		// its own cancel.
		if(mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
		if(isDownloading()) {
			mDownloadTask.cancel();
		}
	}

	private void setDownloadSuccess() {
		try {
			// Unzipping comes first. If it throws, nothing is written to the database and the
			// failure path runs instead.
			String dirPath = unZipFile();
			mIbDownload.setImageResource(R.drawable.com_nordetix_sticker_download_success);
			showDownload(true);
			long downloadTime = System.currentTimeMillis();
			// The same downloadTime is stored in the database and in mCate, so the two agree.
			DatabaseHelper.getStickerDatabase(this).setStickerDownloaded(mCate.getId(), dirPath, downloadTime);
			// Adds one to the downloaded count in CreditsPreference.
			pref.modifyStickerDownloadedNum(1);
			mCate.setStickerDirPath(dirPath);
			mCate.setDownloadTime(downloadTime);
			mCate.setLooked(false);
			isDownloadSucess = true;
		} catch (IOException e) {
			e.printStackTrace();
			setDownloadFailed();
		}
	}
	
	private void setDownloadFailed() {
		Toast.makeText(getApplicationContext(), R.string.com_nordetix_sticker_download_failed, Toast.LENGTH_SHORT).show();
		// Brings the button back; isDownloadSucess stays false, so tapping it again retries the
		// download.
		showDownload(true);
	}

	private String unZipFile() throws IOException {
		// Returns null when mZipPath is empty or no file exists at that path.
		String dirPath = null;
		if (!TextUtils.isEmpty(mZipPath)) {
			File zipFile = new File(mZipPath);
			if (zipFile.exists() && zipFile.isFile()) {
				StringBuilder sbDirPath = new StringBuilder();
				// For id 42 the folder is <external storage>/.nordetix/store/42. The zip is
				// deleted after extraction.
				sbDirPath.append(new File(Environment.getExternalStorageDirectory(), Constants.STICKER_DIR)).append(File.separatorChar).append(mCate.getId());
				dirPath = sbDirPath.toString();
				ZipUtils.unZipFiles(zipFile, dirPath);
				zipFile.delete();
			}
		}
		return dirPath;
	}

	private void setDownloadProgress(Integer downloadedSize) {
		if (downloadedSize != null) {
			mTvProgress.setText(getPercentInt(downloadedSize) + "%");
			mPbDownloadProgress.setProgress(downloadedSize);
		}
	}

	private int getPercentInt(float downloadedSize) {
		// Float division avoids truncating to zero: with a size of 2000 and 500 downloaded,
		// 500/2000*100 gives 25.
		return (int) ((downloadedSize / mCate.getSize()) * 100f);
	}

	@Override
	public void onBackPressed() {
		// Back during a download asks for confirmation instead of leaving right away.
		if(isDownloading()) {
			showCancelDownloadTaskDialog();
		} else {
			finishPage(false);
		}
	}

	private boolean isDownloading() {
		return mDownloadTask != null && mDownloadTask.isDownloading();
	}

	private void showCancelDownloadTaskDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button cancels and leaves, and it rechecks because the
				// download may have ended while the dialog was open. The negative button only
				// dismisses, and the download goes on.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if(isDownloading()) {
						mDownloadTask.cancel();
						finishPage(false);
					}
				}
				dialog.dismiss();
			}
		};
		// Both buttons share one listener, which tells them apart by the which argument.
		AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(this).setPositiveButton(R.string.com_nordetix_sticker_cancel_download, listener)
				.setNegativeButton(R.string.com_nordetix_sticker_still_download, listener).setMessage(R.string.com_nordetix_sticker_msg_cancel_download).create();
		dialog.show();
	}

	private void finishPage(boolean backToView) {
		// The category is returned only after a successful download. The back-to-view flag is
		// added only when true.
		if (isDownloadSucess) {
			Intent data = new Intent();
			data.putExtra(RESULT_KEY_DOWNLOADED_STICKER_CATE, mCate);
			if(backToView) {
				data.putExtra(RESULT_KEY_BACK_TO_VIEW, backToView);
			}
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Routing Up through onBackPressed makes a running download prompt before the page
			// closes.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Grid adapter over a copy of the preview URLs. Each cell shows the loading drawable while
	 * loading, for an empty URI and on failure, and images are cached on disk.
	 */
	class PreviewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] mPaths;
		private ImageLoader mImageLoader;
		/**
		 * IN_SAMPLE_POWER_OF_2 decodes images reduced by powers of two, which keeps memory low for
		 * small cells.
		 */
		private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).showImageForEmptyUri(R.drawable.com_nordetix_sticker_sticker_loading)
				.showImageOnFail(R.drawable.com_nordetix_sticker_sticker_loading).showImageOnLoading(R.drawable.com_nordetix_sticker_sticker_loading).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		public PreviewAdapter(Context context, String[] paths) {
			this.mPaths = Arrays.copyOf(paths, paths.length);
			mInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return mPaths.length;
		}

		@Override
		public String getItem(int position) {
			return mPaths[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given and inflates a new one only otherwise.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.griditem_sticker_preview, parent, false);
			ImageView ivPreview = (ImageView) convertView.findViewById(R.id.iv_preview);
			mImageLoader.displayImage(getItem(position), ivPreview, mImageOptions);
			return convertView;
		}
	}

	class LoadStickerPreviewTask extends AsyncTask<Void, Void, String[]> {
		private int mCateId;

		public LoadStickerPreviewTask(int cateId) {
			this.mCateId = cateId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			JSONObject jsonParams = new JSONObject();
			String[] result = null;
			try {
				jsonParams.put("stickId", mCateId);
				String response = DoPost.doPost(Constants.URL_STICKER_PREVIEW, jsonParams.toString());
				JSONObject jsonResponse = new JSONObject(response);
				if (jsonResponse.getInt("status") == 10000) {
					JSONArray arrayUrls = jsonResponse.getJSONArray("list");
					result = new String[arrayUrls.length()];
					for (int i = 0; i < result.length; i++) {
						result[i] = arrayUrls.getJSONObject(i).getString("url");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// A null result leaves the grid without an adapter. After cancel(true), AsyncTask
			// calls onCancelled instead of this method.
			if (result != null) {
				mGvPreview.setAdapter(new PreviewAdapter(CatePreviewActivity.this, result));
			}
		}
	}
}
