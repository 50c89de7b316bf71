/*
 * Builds a share screen that places the kept photo from PhotographResultKeeper over a selectable
 * background and lets the user pick caption tags before sending to Instagram. Two reusable bitmaps
 * hold the state: mBitmapBackground (screen-sized, redrawn for the current background mode) and
 * mBitmapImage (photo-sized, redrawn with optional inset, shadow or border). refreshPreview shows
 * the background behind the ImageView and the image on top, and changeBackground cycles the mode
 * and calls it again. On send, a worker thread merges both bitmaps into one square JPEG file, and
 * the UI thread then copies the tag caption to the clipboard and hands the file to Instagram.
 */
package com.nordetix.selfiecamera.activity;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordetix.filter.opengl.OpenGLFilter;
import com.nordetix.filter.opengl.OpenGLSpecialFilter;
import com.nordetix.filter.opengl.SpecialFilter;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.Blur;
import com.nordetix.selfiecamera.utils.CommonUtils;
import com.nordetix.selfiecamera.utils.FileUtils;
import com.nordetix.selfiecamera.utils.PictureUtils;
import com.nordetix.selfiecamera.utils.SendUtils;
import com.nordetix.selfiecamera.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InstagramSendActivity extends BaseActionbarActivity implements
		OnCheckedChangeListener {

	/**
	 * Fraction cut from each side of the inner blurred panel in double-blur mode; on a 1080x1920
	 * canvas that is 54 px left and right and 96 px top and bottom.
	 */
	private static final float DOUBLE_BLUR_BACKGROUND_OFFSET = 0.05f;

	/**
	 * Stroke width of the frame; the stroke is centred on the image edge, so only its inner half
	 * falls on the bitmap.
	 */
	private static final float BOARDER_WIDTH = 33;

	private static final int BOARDER_COLOR = 0xffffffff;

	private ImageView mIvShow;

	/**
	 * Parallel to TAG_BGS: the same index picks a tag's text colour and its background, so styles
	 * always come in matched pairs.
	 */
	private static final int[] TAG_TEXT_COLORS = new int[] {
			R.drawable.tag_textview_color1, R.drawable.tag_textview_color2,
			R.drawable.tag_textview_color3 };
	private static final int[] TAG_BGS = new int[] {
			R.drawable.tag_textview_bg1, R.drawable.tag_textview_bg2,
			R.drawable.tag_textview_bg3 };
	private static int[] RANDOM_INDEX_ALL = new int[] { 0, 1, 2 };

	private final int BG_BLUR = 1;

	private final int BG_DOUBLE_BLUR = 0;

	private final int BG_PIXELATION = 2;

	private final int BG_WHITE_BOARDER = 3;

	private final int BG_WHITE = 4;

	private final int BG_BLACK = 5;

	private MenuItem mItemChangeBackground;

	Random random = new Random();

	private Bitmap mBitmapBackground;

	private Bitmap mBitmapImage;

	private Canvas mCanvasBackground;

	private Canvas mCanvasImage;

	private int[] mBackgroundItemIcons;

	/**
	 * Indexes both the BG_ constants and mBackgroundItemIcons; it starts at BG_BLUR and is kept in
	 * 0..5 by changeBackground.
	 */
	private int mCurrentBackground = BG_BLUR;

	private Rect mImageRect = new Rect();

	/**
	 * Tags in the order they were checked; they are joined in this order into the caption.
	 */
	private List<String> mCheckedTags = new ArrayList<String>();

	/**
	 * Style index of the last tag created, excluded from the next random pick; starting at 0 makes
	 * the first tag use style 1 or 2.
	 */
	private int mLastTagResIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on a fresh start with a kept bitmap; when restored from saved state or with no
		// photo, the activity finishes instead of building an empty screen.
		if (savedInstanceState == null
				&& PhotographResultKeeper.getKeptBitmap() != null) {
			setContentView(R.layout.activity_instagram_send);
			initActionbar(R.string.label_send_instagram);
			initViews();
			initData();
		} else {
			this.finish();
		}
	}

	private void initViews() {
		mIvShow = (ImageView) findViewById(R.id.iv_image);
		LinearLayout.LayoutParams ivLayoutParams = (LinearLayout.LayoutParams) mIvShow
				.getLayoutParams();
		// Makes the preview a square as wide as the screen, so the tag area gets whatever height
		// is left below it.
		ivLayoutParams.width = Constants.SCREEN_WIDTH;
		ivLayoutParams.height = Constants.SCREEN_WIDTH;
		mIvShow.setLayoutParams(ivLayoutParams);
		buildTags();
	}

	private void buildTags() {

		// Hides the tag area when the height left under the action bar and the square preview is
		// below the minimum; e.g. 1920 - 1080 - 168 = 672 px free.
		if (Constants.SCREEN_HEIGHT
				- Constants.SCREEN_WIDTH
				- RCAppUtils.getActionbarHeight(this) < getResources()
				.getDimensionPixelSize(R.dimen.instagram_tag_list_min_height)) {
			findViewById(R.id.linear_tags_root).setVisibility(View.INVISIBLE);

		} else {
			String[] tags = getResources().getStringArray(R.array.tags);
			LinearLayout tagRoot = (LinearLayout) findViewById(R.id.linear_tags);
			LinearLayout tagParent = null;
			int tagParentMargin = getResources().getDimensionPixelSize(
					R.dimen.tag_text_parent_margin);
			int tagTextMarginLeft = getResources().getDimensionPixelSize(
					R.dimen.tag_text_margin_left);
			int usedSize = 0;
			// Row width available to tags after the parent margin on both sides.
			int maxSize = Constants.SCREEN_WIDTH - tagParentMargin * 2;
			for (String tag : tags) {
				if (tagParent == null) {
					tagParent = createTagParent();
					tagRoot.addView(tagParent);
				}
				CheckBox cbTag = createTagCheckBox(tag, tagParent);
				// Measured unconstrained so getMeasuredWidth gives the tag's natural width before
				// it is placed.
				cbTag.measure(MeasureSpec.makeMeasureSpec(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						MeasureSpec.UNSPECIFIED));

				int cbTagWidth = cbTag.getMeasuredWidth();
				int willUseSize = cbTagWidth + tagTextMarginLeft;
				// Each tag uses its width plus its left margin; e.g. with maxSize 1000 and 20 px
				// margin, tags 400, 400, 300 give 420, 840, then 1160, so the third starts a new
				// row with usedSize 320.
				usedSize += willUseSize;
				if (usedSize > maxSize) {
					tagParent = createTagParent();
					tagRoot.addView(tagParent);
					usedSize = willUseSize;
				}
				// The first tag of a row drops its left margin so rows line up with the left edge.
				if (tagParent.getChildCount() == 0) {
					((LinearLayout.LayoutParams) cbTag.getLayoutParams()).leftMargin = 0;
				}
				tagParent.addView(cbTag);
			}

		}
	}

	private LinearLayout createTagParent() {
		int tagTopMargin = getResources().getDimensionPixelSize(
				R.dimen.tag_line_margin);
		LinearLayout tagParent = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams tagParentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tagParentParams.topMargin = tagTopMargin;
		tagParent.setLayoutParams(tagParentParams);
		tagParent.setOrientation(LinearLayout.HORIZONTAL);
		tagParent.setGravity(Gravity.LEFT);
		return tagParent;
	}

	private CheckBox createTagCheckBox(String tag, LinearLayout parent) {
		int paddingHor = getResources().getDimensionPixelSize(
				R.dimen.tag_text_padding_hor);
		int paddingVer = getResources().getDimensionPixelSize(
				R.dimen.tag_text_padding_ver);
		// Candidate styles are every index except the last one used, so two tags created one after
		// another never share a style; e.g. after 1 the pick is 0 or 2.
		int[] randomIndexes = new int[RANDOM_INDEX_ALL.length - 1];
		int index = 0;
		for (int i : RANDOM_INDEX_ALL) {
			if (i != mLastTagResIndex) {
				randomIndexes[index++] = i;
			}
		}
		int resultIndex = randomIndexes[random.nextInt(randomIndexes.length)];
		int textColor = TAG_TEXT_COLORS[resultIndex];
		int bg = TAG_BGS[resultIndex];
		CheckBox cb = (CheckBox) getLayoutInflater().inflate(
				R.layout.checkbox_instagram_tag, parent, false);
		cb.setBackgroundResource(bg);
		cb.setTextColor(getResources().getColorStateList(textColor));
		cb.setTag(tag);
		cb.setText(tag);
		cb.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
		// The listener is set before setChecked, so tags in DEFAULT_CHECKED_TAGS fire
		// onCheckedChanged and are entered in mCheckedTags at creation.
		cb.setOnCheckedChangeListener(this);
		cb.setChecked(Constants.DEFAULT_CHECKED_TAGS.contains(tag));
		mLastTagResIndex = resultIndex;
		return cb;
	}

	private void initData() {
		// Background is screen-sized while the image bitmap matches the kept photo; both canvases
		// are reused for every redraw.
		mBitmapBackground = Bitmap.createBitmap(Constants.SCREEN_WIDTH,
				Constants.SCREEN_HEIGHT, Config.ARGB_8888);
		mBitmapImage = Bitmap.createBitmap(PhotographResultKeeper
				.getKeptBitmap().getWidth(), PhotographResultKeeper
				.getKeptBitmap().getHeight(), Config.ARGB_8888);
		mCanvasBackground = new Canvas(mBitmapBackground);
		mCanvasImage = new Canvas(mBitmapImage);
		mImageRect.set(0, 0, mBitmapImage.getWidth(), mBitmapImage.getHeight());
		refreshPreview();
	}

	private void drawImageNormal() {
		drawImageOffset(0, false);
	}

	private void drawImageOffset(float offset, boolean hasShadow) {
		// Clears to transparent first, because mBitmapImage is reused and the last mode's shadow
		// or border would otherwise remain.
		mCanvasImage.drawColor(Color.WHITE, Mode.CLEAR);
		Rect offsetDst = new Rect(mImageRect);
		// Insets by the fraction on every side; offset 0.1 on a 1000x1000 image gives an 800x800
		// rect from (100,100).
		offsetDst.inset((int) (offsetDst.width() * offset),
				(int) (offsetDst.height() * offset));
		if (hasShadow) {
			Paint paint = new Paint();
			paint.setStyle(Style.FILL);
			paint.setColor(Color.BLACK);
			BlurMaskFilter filter = new BlurMaskFilter(20,
					BlurMaskFilter.Blur.NORMAL);
			paint.setMaskFilter(filter);
			// The black rect with a radius-20 blur mask is drawn before the photo, so only its
			// soft edge shows around it as a shadow.
			mCanvasImage.drawRect(offsetDst, paint);
		}
		mCanvasImage.drawBitmap(PhotographResultKeeper.getKeptBitmap(), null,
				offsetDst, null);
	}

	private void refreshPreview() {
		// Rebuilds the background for the current mode, then the matching image drawing: inset
		// with shadow for double blur, framed for the border mode, plain otherwise.
		mIvShow.setBackgroundDrawable(getBackgroundDrawable());
		if (mCurrentBackground == BG_DOUBLE_BLUR) {
			drawImageOffset(0.1f, true);
		} else if (mCurrentBackground == BG_WHITE_BOARDER) {
			drawImageWithBoarder(BOARDER_COLOR);
		} else {
			drawImageNormal();
		}
		mIvShow.setImageBitmap(mBitmapImage);
	}

	private void drawImageWithBoarder(int boarderColor) {
		drawImageNormal();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(boarderColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(BOARDER_WIDTH);
		mCanvasImage.drawRect(mImageRect, paint);
	}

	private Bitmap createInstagramBitmap(int width, int height) {
		Rect bitmapDst = getBitmapDstCenterFit(mBitmapImage, width, height);
		Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The screen-sized background is stretched to fill the whole result, and the image is then
		// centre-fitted on top.
		canvas.drawBitmap(mBitmapBackground, null, new Rect(0, 0,
				result.getWidth(), result.getHeight()), null);

		canvas.drawBitmap(mBitmapImage, null, bitmapDst, null);
		canvas.setBitmap(null);
		return result;
	}

	private Rect getBitmapDstCenterFit(Bitmap bitmap, int resultWidth,
			int resultHeight) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Scales by the smaller ratio so the whole image fits; e.g. 1000x800 into 1080x1080 gives
		// scale 1.08, a 1080x864 image and dst (0,108,1080,972).
		float scale = Math.min(((float) resultWidth) / bitmapWidth,
				((float) resultHeight) / bitmapHeight);
		Rect dst = new Rect();
		int offsetX = (int) ((resultWidth - bitmapWidth * scale) / 2);
		int offsetY = (int) ((resultHeight - bitmapHeight * scale) / 2);

		dst.left = offsetX;
		dst.right = resultWidth - offsetX;
		dst.top = offsetY;
		dst.bottom = resultHeight - offsetY;
		return dst;
	}

	private void drawBlurBackground(Bitmap bitmap) {
		Bitmap blurBitmap = createBlurBitmap(bitmap, 17);
		mCanvasBackground.drawBitmap(blurBitmap, null, new Rect(0, 0,
				mCanvasBackground.getWidth(), mCanvasBackground.getHeight()),
				null);
	}

	private void drawColorBackground(int color) {
		// Clears before filling, which matters when color is not fully opaque.
		mCanvasBackground.drawColor(Color.WHITE, Mode.CLEAR);
		mCanvasBackground.drawColor(color);
	}

	private void drawDoubleBlurBackground(Bitmap bitmap) {
		mCanvasBackground.drawColor(Color.WHITE, Mode.CLEAR);
		Bitmap blurBitmap = createBlurBitmap(bitmap, 10);
		Rect dst = new Rect(0, 0, mCanvasBackground.getWidth(),
				mCanvasBackground.getHeight());
		mCanvasBackground.drawBitmap(blurBitmap, null, dst, null);
		// After the full-canvas blur, the same blur is drawn again into a smaller rect over a soft
		// black shadow, giving a raised inner panel.
		dst.inset((int) (dst.width() * DOUBLE_BLUR_BACKGROUND_OFFSET),
				(int) (dst.height() * DOUBLE_BLUR_BACKGROUND_OFFSET));
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLACK);
		BlurMaskFilter filter = new BlurMaskFilter(20,
				BlurMaskFilter.Blur.NORMAL);
		paint.setMaskFilter(filter);
		mCanvasBackground.drawRect(dst, paint);
		mCanvasBackground.drawBitmap(blurBitmap, null, dst, null);
	}

	private Bitmap createBlurBitmap(Bitmap bitmap, int blurLevel) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int blurWidth;
		int blurHeight;
		int blurX;
		int blurY;
		// Crops the centred square of the photo; e.g. 1000x1500 gives a 1000x1000 square starting
		// at y=250.
		if (bitmapWidth < bitmapHeight) {
			blurWidth = bitmapWidth;
			blurHeight = blurWidth;
			blurX = 0;
			blurY = (bitmapHeight - bitmapWidth) / 2;
		} else {
			blurWidth = bitmapHeight;
			blurHeight = blurWidth;
			blurY = 0;
			blurX = (bitmapWidth - bitmapHeight) / 2;
		}
		// The crop is scaled to a fixed 200x200 before blurring, so the blur cost does not depend
		// on the photo size; the result is later stretched to the target.
		Bitmap blurBitmap = Bitmap.createBitmap(200, 200, Config.ARGB_8888);
		Canvas blurCanvas = new Canvas(blurBitmap);
		blurCanvas.drawBitmap(bitmap, new Rect(blurX, blurY, blurX + blurWidth,
				blurY + blurHeight), new Rect(0, 0, 200, 200), null);
		blurCanvas.setBitmap(null);
		return Blur.fastblur(this, blurBitmap, blurLevel);

	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		EventUtil.IGPreperationPage.chooseTag();
		String tag = (String) buttonView.getTag();
		if (isChecked) {
			// Prevents duplicates if the same tag is reported checked twice.
			if (!mCheckedTags.contains(tag)) {
				mCheckedTags.add(tag);
			}
		} else {
			mCheckedTags.remove(tag);
		}
	};

	public InstagramSendActivity() {
		// Icons in the order of the BG_ constants; changeBackground shows the icon at the new
		// mode's index.
		mBackgroundItemIcons = new int[] { R.drawable.ic_change_doubleblur,
				R.drawable.ic_instagram_bg_blur,
				R.drawable.ic_change_mosiac, R.drawable.ic_change_frame,
				R.drawable.ic_instagram_bg_white, R.drawable.ic_instagram_bg_black };
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.menu_instagram_send, menu);
		mItemChangeBackground = menu.findItem(R.id.action_background);
		return super.onCreateOptionsMenu(menu);
	};

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_confirm:
			EventUtil.IGPreperationPage.send();
			sendToInstagram();
			break;
		case R.id.action_background:
			EventUtil.IGPreperationPage.changeBackground();
			changeBackground();
			break;
		}
		// Each handled item is still passed to the superclass after being acted on.
		return super.onOptionsItemSelected(item);
	};

	private void changeBackground() {
		// Cycles 0 to 5 and wraps; from the initial BG_BLUR the order is 2, 3, 4, 5, 0, 1.
		mCurrentBackground++;
		if (mCurrentBackground > 5) {
			mCurrentBackground = 0;
		}
		int nextIconResId = mBackgroundItemIcons[mCurrentBackground];
		mItemChangeBackground.setIcon(nextIconResId);
		refreshPreview();
	}

	private Drawable getBackgroundDrawable() {
		return getBackgroundDrawable(mCurrentBackground);
	}

	/**
	 * Draws the chosen mode into mBitmapBackground and wraps that same bitmap, so the drawable
	 * shows whatever is drawn there later.
	 */
	private Drawable getBackgroundDrawable(int background) {
		switch (background) {
		case BG_DOUBLE_BLUR:
			drawDoubleBlurBackground(PhotographResultKeeper.getKeptBitmap());
			break;
		case BG_BLUR:
			drawBlurBackground(PhotographResultKeeper.getKeptBitmap());
			break;
		case BG_PIXELATION:
			drawPixelationBackground(PhotographResultKeeper.getKeptBitmap());
			break;
		case BG_WHITE_BOARDER:
			drawBlurBackgroundWithWhiteBoarder();
			break;
		case BG_WHITE:
			drawColorBackground(Color.WHITE);
			break;
		case BG_BLACK:
			drawColorBackground(Color.BLACK);
			break;
		}
		return new BitmapDrawable(getResources(), mBitmapBackground);
	}

	private void drawBlurBackgroundWithWhiteBoarder() {
		// The frame itself is drawn on the image by drawImageWithBoarder; the background for this
		// mode is the plain blur.
		drawBlurBackground(PhotographResultKeeper.getKeptBitmap());
	}

	private void sendToInstagram() {
		showWaitingDialog();
		// Composing and compressing run off the UI thread; both outcomes go back to the UI thread
		// and close the waiting dialog.
		Thread thread = new Thread() {
			public void run() {
				final File file = FileUtils.getTempFile();
				try {
					// Output is a square of TARGET_DIMENSION_LONG on each side, JPEG at quality
					// 70, written to the temp file.
					Bitmap instagramBitmap = createInstagramBitmap(
							Constants.TARGET_DIMENSION_LONG,
							Constants.TARGET_DIMENSION_LONG);
					PictureUtils.compressBitmap(instagramBitmap, file,
							CompressFormat.JPEG, 70);
					runOnUiThread(new Runnable() {

						public void run() {
							startInstagram(file);
							dismissWaitingDialog();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						public void run() {
							compressFailed();
							dismissWaitingDialog();
						}
					});
				}

			}
		};
		thread.start();
	}

	private void startInstagram(File file) {
		StringBuilder sbText = new StringBuilder();
		// Caption is the tag_start string followed by the checked tags joined with no separator,
		// in checking order.
		sbText.append(getString(R.string.tag_start));
		if (mCheckedTags.size() > 0) {
			for (String tag : mCheckedTags) {
				sbText.append(tag);
			}
		}
		// The caption is copied to the clipboard and also passed with the share.
		CommonUtils.copyTextToClipcard(this, sbText.toString());
		try {
			SendUtils.sendImageToTarget(this, "com.instagram.android",
					Uri.fromFile(file), sbText.toString());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(getApplicationContext(),
					R.string.instagram_open_failed, Toast.LENGTH_SHORT);
		}
	}

	private void compressFailed() {
		ToastUtils.showToast(getApplicationContext(), R.string.compress_failed,
				Toast.LENGTH_SHORT);
	}

	private Bitmap getPixelationBitmap(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int width;
		int height;
		int x, y;
		if (bitmapWidth < bitmapHeight) {
			width = bitmapWidth;
			height = width;
			x = 0;
			y = (bitmapHeight - bitmapWidth) / 2;
		} else {
			width = bitmapHeight;
			height = width;
			y = 0;
			x = (bitmapWidth - bitmapHeight) / 2;
		}
		// Uses the same centred-square crop and 200x200 scaling as createBlurBitmap, then applies
		// the pixelation filter at progress 500.
		Bitmap smallSource = Bitmap.createBitmap(200, 200, Config.ARGB_8888);
		Canvas canvas = new Canvas(smallSource);
		canvas.drawBitmap(bitmap, new Rect(x, y, x + width, y + height),
				new Rect(0, 0, 200, 200), null);
		canvas.setBitmap(null);
		OpenGLFilter filter = new OpenGLSpecialFilter(SpecialFilter.PIXELATION);
		filter.setFilterProgress(500);
		return filter.filterBitmap(this, smallSource, false);
	}

	private void drawPixelationBackground(Bitmap bitmap) {
		mCanvasBackground.drawColor(Color.WHITE, Mode.CLEAR);
		Bitmap pixelationBitmap = getPixelationBitmap(bitmap);
		Rect dst = new Rect(0, 0, mCanvasBackground.getWidth(),
				mCanvasBackground.getHeight());
		// The small pixelated bitmap is stretched over the whole background canvas, which enlarges
		// its blocks.
		mCanvasBackground.drawBitmap(pixelationBitmap, null, dst, null);
	}

}
