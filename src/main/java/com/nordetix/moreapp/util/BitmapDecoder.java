package com.nordetix.moreapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes a picture uri in the background and posts the bitmap (okWhat, as msg.obj) or failWhat
 * to the handler.
 */
public class BitmapDecoder {
    private Context mContext;
    private Handler mHandler;
    private int mOkWhat;
    private int mFailWhat;

    public BitmapDecoder(Context context, Handler handler, int okWhat, int failWhat) {
        mContext = context.getApplicationContext();
        mHandler = handler;
        mOkWhat = okWhat;
        mFailWhat = failWhat;
    }

    /**
     * Copies the picture to tempPath, so any uri can be read as a file, then decodes it turned by
     * its EXIF angle and sampled down towards maxWidth x maxHeight.
     */
    public void decoderBitmapFromUriAsync(final Uri uri, final String tempPath, final int maxWidth,
            final int maxHeight) {
        RCThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = mContext.getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(tempPath);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    out.close();
                    int angle = RCImageUtils.getImageAngle(tempPath);
                    bitmap = RCImageUtils.decodeSampledBitmapFromFile(tempPath, maxWidth, maxHeight, angle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    mHandler.sendEmptyMessage(mFailWhat);
                } else {
                    mHandler.obtainMessage(mOkWhat, bitmap).sendToTarget();
                }
            }
        });
    }
}
