/*
 * Shares an image through Android's ACTION_SEND, optionally pinned to one package, or through the
 * WeChat SDK. sendToWechat picks the route. When the application reports WeChat as registered, it
 * builds an SDK request with the file path, optional description and a 100x100 PNG thumbnail,
 * aimed at Timeline or a chat. Otherwise it falls back to ACTION_SEND aimed at the WeChat package.
 * A failure while starting a share activity surfaces as a plain Exception without its cause.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nordetix.selfiecamera.SelfieApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class SendUtils {
	/**
	 * 微信缩略图的边长，单位为像素
	 */
	private final static int WECHAT_THUMB_SIZE = 100;

	public static void sendImageToTarget(Context context, String targetPackage,
			Uri shareUri, String simpleText) throws Exception {
		try {
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(targetPackage)) {
				intent.setPackage(targetPackage);
			}
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, shareUri);
			if (!TextUtils.isEmpty(simpleText)) {
				intent.putExtra(Intent.EXTRA_TEXT, simpleText);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			throw new Exception();
		}
	}

	public static void sendImage(Context context, Uri shareUri, String simpleText)
			throws Exception {
		sendImageToTarget(context, null, shareUri, simpleText);
	}

	public static void sendToWechat(Context context, Bitmap thumb,
			Uri shareUri, String simpleText, boolean isTimeline) throws Exception{
		if (SelfieApplication.getApplication().isWechatRegisted()) {
			// Only shareUri.getPath() reaches the SDK route, where WXImageObject takes it as a
			// file path.
			sendToWechatBySdk(context, thumb, shareUri.getPath(), simpleText,
					isTimeline);
		} else {
			sendImageToTarget(context, "com.tencent.mm", shareUri, simpleText);
		}
	}

	public static void sendToWechatBySdk(Context context, Bitmap thumb,
			String imagePath, String simpleText, boolean isTimeline) {
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID", false);
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(imagePath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		if (!TextUtils.isEmpty(simpleText)) {
			msg.description = simpleText;
		}
		if (thumb != null) {
			// The thumbnail is stretched to 100x100 whatever its aspect ratio, encoded as PNG, and
			// the scaled bitmap is recycled after encoding.
			msg.thumbData = createWechatThumbData(thumb);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives "img" followed by System.currentTimeMillis().
		req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// true targets Timeline, false a chat session.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		iwxapi.sendReq(req);
	}

	private static byte[] createWechatThumbData(Bitmap thumb) {
		return bmpToByteArray(getThumbBitmap(thumb, WECHAT_THUMB_SIZE,
				WECHAT_THUMB_SIZE), true);
	}

	private static String buildTransaction(final String type) {
		// A null type gives the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	private static Bitmap getThumbBitmap(Bitmap origin, int expectWidth, int expectHeight) {
		return Bitmap.createScaledBitmap(origin, expectWidth, expectHeight, true);
	}

	/**
	 * PNG ignores the quality 100. Recycling happens after compress has filled the stream, so the
	 * bytes survive; with needRecycle, bmp is unusable afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
