/*
 * Actions behind settings entries: feedback, sharing the app, rating, opening a profile page,
 * update lookup and a comment dialog. feedback uses a boolean resource to choose between the Umeng
 * feedback screen and a mailto intent. The mail body carries version code, device model, OS
 * release, screen size and language. share first makes sure a share image exists on disk, then
 * sends it with promotional text. score and update both open the app's store listing; score also
 * marks the app as commented in preferences.
 */
package com.nordetix.selfiecamera.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.widget.CommentDialog;
import com.umeng.fb.FeedbackAgent;

import java.io.IOException;

public class SettingUtils {
	/**
	 * On the mail route, any exception from building the text or starting the activity is
	 * swallowed, including NameNotFoundException from buildFeedbackText.
	 */
	public static void feedback(Context context) {
		if (context.getResources().getBoolean(R.bool.feedback_umeng)) {
			FeedbackAgent agent = new FeedbackAgent(context);
			agent.startFeedbackActivity();
		} else {
			try {
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto",
								context.getString(R.string.feedback_email),
								null));
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						buildFeedbackText(context));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						buildFeedbackTitle(context));
				context.startActivity(sendIntent);
			} catch (Exception e) {
				// Exact class names are compared, so subclasses of ActivityNotFoundException are
				// swallowed silently like other errors.
				if (e.getClass().getName()
						.equals(ActivityNotFoundException.class.getName())) {
					ToastUtils.showToast(context,
							R.string.rc_apps_no_email_client,
							Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	private static String buildFeedbackText(Context context) throws PackageManager.NameNotFoundException {
		String split = ",";
		StringBuilder sb = new StringBuilder();
		// The body has five comma-separated fields with no spaces: version code, model, release,
		// screen size, language.
		sb.append(RCAppUtils.getApplicationVersionCode(context)).append(split)
				.append(Build.MODEL).append(split)
				.append(Build.VERSION.RELEASE).append(split)
				.append(RCAppUtils.getScreenSizeStr(context)).append(split)
				.append(RCAppUtils.getLanguage());
		return sb.toString();
	}
	
	private static String buildFeedbackTitle(Context context) {
		StringBuilder sb = new StringBuilder();
		// Two spaces separate the app name from the feedback label.
		sb.append(context.getString(R.string.app_name)).append("  ")
				.append(context.getString(R.string.feedback));
		return sb.toString();
	}
	
	public static void share(Context context) {
		// Runs before the intent is built; if writing fails, EXTRA_STREAM still names the path.
		writeShareImage(context);
		Intent intent = new Intent(Intent.ACTION_SEND);
		String shareMsg = context.getString(R.string.share_msg) + "http://share.example/app";
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Constants.SHARE_IMAGE_FILE));
		// First tries the app named by R.string.share_app; if that fails, it retries with no
		// package so any app can handle the share.
		try {
			String shareAppPackage = context.getString(R.string.share_app);
			intent.setPackage(shareAppPackage);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			intent.setPackage(null);
			try {
				context.startActivity(intent);
			} catch (Exception retryFailure) {
				retryFailure.printStackTrace();
			}
		}
	}
	
	/**
	 * The picture that share sends: the app writes it from its resource the first time.
	 */
	private static void writeShareImage(Context context) {
		// An existing file is reused as is, so a changed share_image resource takes effect only
		// once the file is gone.
		if (Constants.SHARE_IMAGE_FILE.exists()) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_image);
		try {
			// JPEG at quality 90; an IOException is only logged, and the decoded bitmap is
			// recycled either way.
			PictureUtils.compressBitmap(bitmap, Constants.SHARE_IMAGE_FILE, Bitmap.CompressFormat.JPEG, 90);
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
	}
	
	public static void score(Context context) {
		RCAppUtils.searchAppInGooglePlay(context, context.getPackageName());
		// Set as soon as the store page is requested.
		ApplicationPreference.setCommented();
	}
	
	public static void startUsInstagramPage(Context context) {
		RCAppUtils.startInstagramUserProfile(context, "example_profile");
	}
	
	public static void update(Context context) {
		RCAppUtils.searchAppInGooglePlay(context, context.getPackageName());
	}
	
	public static void showCommentDialog(Context context, CommentDialog.OnCommentDialogButtonClickListener l) {
		CommentDialog dialog = new CommentDialog(context);
		// The listener is attached before show so the first click already reaches it.
		dialog.setOnCommentDialogButtonClickListener(l);
		dialog.show();
	}
}
