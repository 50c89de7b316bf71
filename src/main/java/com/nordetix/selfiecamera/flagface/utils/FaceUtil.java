/*
 * Cuts face regions out of a photo, builds overlay images from app assets and masks the blended
 * result with a soft egg-shaped outline. Landmarks arrive as a flat float array of x,y pairs:
 * isDetectSuccess checks it, adjustFaceCoordinate rescales it and getFaceRect bounds its first
 * sixteen points. Later steps read FaceData for the out rect, angle, face width and height, and
 * eye points. In the rotated path, getRotateBitmap, getRotateFlag and getOutlineFaceWithRotate
 * each return a bitmap the size of the out rect rounded outward, so their outputs share one local
 * frame and can be drawn over each other at the origin.
 */
package com.nordetix.selfiecamera.flagface.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nordetix.filter.opengl.OpenGLBlendFilter;
import com.nordetix.filter.opengl.filter.DarkenBlendFilter;
import com.nordetix.moreapp.util.RCImageUtils;
import com.nordetix.selfiecamera.flagface.bean.FaceData;

public class FaceUtil {

    /**
     * A point index, not an array index: getPointF reads elements 76 and 77 for it, and 78 and 79
     * for the right eye.
     */
    public static final int LEFT_EYE_BALL_INDEX = 38;
    public static final int RIGHT_EYE_BALL_INDEX = 39;

    /**
     * 获取人脸框
     *
     * @param result 脸型
     * @return 人脸框
     */
    public static RectF getFaceRect(float[] result) {
        // Only points 0 to 15 (elements 0 to 31) are scanned, so the array needs at least 32
        // floats. For example, points (10,20) and (30,5) alone give the box 10,5 to 30,20.
        float l = 0;
        float t = 0;
        float r = 0;
        float b = 0;
        for (int i = 0; i <= 15; i++) {
            float x = result[i * 2];
            float y = result[i * 2 + 1];
            // Point 0 seeds all four edges, so the zero starting values never enter the box even
            // when it lies away from the origin.
            if (i == 0) {
                l = x;
                t = y;
                r = x;
                b = y;
            }

            if (x <= l) {
                l = x;
            }

            if (x >= r) {
                r = x;
            }

            if (y <= t) {
                t = y;
            }

            if (y >= b) {
                b = y;
            }
        }
        return new RectF(l, t, r, b);
    }


    /**
     * 得到左眼球的大小（未实现）
     *
     * @return 始终返回null
     */
    public static float[] getLeftEyeSize() {
        return null;
    }

    /**
     * 得到需要抠图的Path
     *
     * @param rectF RectF
     * @return 得到需要抠图的Path
     */
    public static Path getFaceOutlinePath(RectF rectF) {
        // Only the rect's width and height are used, so the path is in local coordinates from 0,0
        // and ignores rect.left and rect.top. The top half is a half-oval of height 2*upH. The
        // bottom half is a taller half-oval joined to it by a straight segment. Filling closes the
        // path implicitly.
        float w = rectF.width();
        float h = rectF.height();
        float upH = h * 0.382f;
        float inset = 6;
        Path path = new Path();
        // Sweeping 180 degrees from 180 traces left, over the top, to right; on an empty path
        // arcTo first moves to the arc's start. With w=80 and h=100 the oval is 6,6 to 74,76.4, so
        // the crown sits at y=6 and the sides meet at y=41.2.
        path.arcTo(new RectF(inset, 0 + inset, w - inset, upH * 2), 180, 180);
        float lowerH = h - upH;
        // The lower arc is an ellipse whose top edge sits above the bitmap, so its bottom half
        // starts at upH and reaches about h minus inset; e.g. h=100 gives upH=38.2, lowerH=61.8, and
        // this oval spans -23.6 to 100.
        path.arcTo(new RectF(inset, 0 - (lowerH - upH), w - inset, lowerH * 2 - inset - (lowerH - upH)), 0, 180);
        return path;
    }

    /**
     * 获取左眼球位置Point
     *
     * @param arr float数据
     * @return PointF
     */
    public static PointF getLeftEyeBallPointF(float[] arr) {
        return getPointF(arr, LEFT_EYE_BALL_INDEX);
    }

    /**
     * 获取右眼球位置Point
     *
     * @param arr float数据
     * @return PointF
     */
    public static PointF getRightEyeBallPointF(float[] arr) {
        return getPointF(arr, RIGHT_EYE_BALL_INDEX);
    }

    /**
     * Point n is stored at elements 2n and 2n+1. A short array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PointF getPointF(float[] arr, int pos) {
        float x = arr[pos * 2];
        float y = arr[pos * 2 + 1];
        return new PointF(x, y);
    }

    /**
     * 把原图根据矩形进行裁剪，然后再把脸的轮廓描绘出来
     *
     * @param srcBitmap 原图
     * @param faceData  脸部数据
     * @return 裁剪后的脸部图片，
     */
    public static Bitmap getFaceOutlineBitmap(Bitmap srcBitmap, FaceData faceData) {
        // The crop uses the out rect truncated to ints, and Bitmap.createBitmap throws if that
        // rect leaves the source. Only the alpha of the yellow outline matters: DST_IN keeps crop
        // pixels where the outline is opaque and clears the rest.
        RectF targetRectF = faceData.getOutRect();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Path outLinePath = getFaceOutlinePath(targetRectF);
        Bitmap rectBitmap = Bitmap.createBitmap(srcBitmap, (int) targetRectF.left, (int) targetRectF.top,
                (int) targetRectF.width(), (int) targetRectF.height());
        Bitmap resultBitmap = Bitmap.createBitmap((int) targetRectF.width(), (int) targetRectF.height(), Bitmap.Config.ARGB_8888);
        Bitmap tempBitmap = Bitmap.createBitmap((int) targetRectF.width(), (int) targetRectF.height(), Bitmap.Config.ARGB_8888);

        Canvas tc = new Canvas(tempBitmap);
        paint.setColor(Color.YELLOW);
        tc.drawPath(outLinePath, paint);

        Canvas canvas = new Canvas(resultBitmap);
        // The offscreen layer limits DST_IN to the crop drawn in it. Restoring composites the
        // masked layer into resultBitmap.
        int layerId = canvas.saveLayer(0, 0, targetRectF.width(), targetRectF.height(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(rectBitmap, 0, 0, paint);

        // With DST_IN, each pixel becomes the crop's pixel scaled by the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(tempBitmap, 0, 0, paint);
        canvas.restoreToCount(layerId);

        // The intermediate bitmaps are passed to RCImageUtils.recyleBitmap; only resultBitmap is
        // returned to the caller.
        RCImageUtils.recyleBitmap(rectBitmap);
        RCImageUtils.recyleBitmap(tempBitmap);
        return resultBitmap;

    }

    /**
     * Performs the same crop as getFaceOutlineBitmap without a mask. The casts truncate, so left
     * 10.7 becomes 10 and width 50.9 becomes 50.
     */
    public static Bitmap getFaceRectBitmap(Bitmap srcBitmap, FaceData faceData) {
        System.out.println("source:" + srcBitmap.getWidth() + "_" + srcBitmap.getHeight());

        RectF targetRectF = faceData.getOutRect();
        System.out.println("target:" + targetRectF.left + "_" + targetRectF.top + "_" + targetRectF.right + "_" + targetRectF.bottom);
        System.out.println("target:" + targetRectF.left + "_" + targetRectF.top + "_" + targetRectF.width() + "_" + targetRectF.height());

        System.out.println("target:" + (int) targetRectF.left + "_" + (int) targetRectF.top + "_" + (int) targetRectF.width() + "_" + (int) targetRectF.height());

        return Bitmap.createBitmap(srcBitmap, (int) targetRectF.left, (int) targetRectF.top,
                (int) targetRectF.width(), (int) targetRectF.height());

    }


    /**
     * 从本地获取flag
     *
     * @param ctx      Context
     * @param type     类型
     * @param faceData 脸部数据
     * @return 直接裁剪后需要的图片的大小的国旗图片(未做旋转处理)
     */
    public static Bitmap getFlagBitmap(Context ctx, int type, FaceData faceData) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        String imgPath = "flag/chiny.png";

        // The asset path is fixed. The image is stretched to the out rect's truncated size without
        // keeping its aspect ratio.
        Bitmap temp = AssetUtil.getBitmap(ctx, imgPath);

        RectF targetRectF = faceData.getOutRect();

        Bitmap resultBitmap = Bitmap.createScaledBitmap(temp, (int) targetRectF.width(), (int) targetRectF.height(), true);

        RCImageUtils.recyleBitmap(temp);
        return resultBitmap;
    }

    /**
     * The result has the face's size, and the flag is drawn unscaled at the origin, so it should
     * already match that size. The layer is saved with alpha 220, so restoring composites the
     * product at about 86 percent opacity over an empty bitmap.
     */
    public static Bitmap blendFaceWithFlag(Bitmap faceBitmap, Bitmap flagBitmap) {


        Paint blend = new Paint();
        blend.setAlpha(220);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);


        int w = faceBitmap.getWidth();
        int h = faceBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        int layerId = canvas.saveLayer(0, 0, w, h, blend, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(faceBitmap, 0, 0, paint);
        // The face is drawn before the mode is set, so it lands normally. The flag then multiplies
        // it: white flag pixels leave the face unchanged and dark ones darken it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(flagBitmap, 0, 0, paint);

        canvas.restoreToCount(layerId);

        return resultBitmap;
    }

    public static Bitmap blendFaceWithFlag(Context context, Bitmap faceBitmap, Bitmap flagBitmap, int type) {

        // Types 1 and 2 both pick DarkenBlendFilter. The flag becomes the filter's blend input and
        // the face its source.
        OpenGLBlendFilter blend = null;
        switch (type) {
            case 1:
                blend = new OpenGLBlendFilter(DarkenBlendFilter.class);
                break;
            case 2:
                blend = new OpenGLBlendFilter(DarkenBlendFilter.class);
                break;

        }
        blend.setBlendBitmap(flagBitmap);

        return blend.filterBitmap(context, faceBitmap, false);
    }

    /**
     * Masks an already blended bitmap drawn at the origin in out-rect size. The blur radius of 2
     * softens the outline's edge so the cut fades over a few pixels. blendBitmap is not released
     * here.
     */
    public static Bitmap getOutlineFace(Bitmap blendBitmap, FaceData faceData) {
        RectF targetRectF = faceData.getOutRect();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);


        MaskFilter maskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);

        Path outLinePath = FaceUtil.getFaceOutlinePath(targetRectF);
        Bitmap resultBitmap = Bitmap.createBitmap((int) targetRectF.width(), (int) targetRectF.height(), Bitmap.Config.ARGB_8888);
        Bitmap tempBitmap = Bitmap.createBitmap((int) targetRectF.width(), (int) targetRectF.height(), Bitmap.Config.ARGB_8888);

        Canvas tc = new Canvas(tempBitmap);
        paint.setColor(Color.YELLOW);
        paint.setMaskFilter(maskFilter);
        tc.drawPath(outLinePath, paint);
        // The mask filter is cleared so the bitmap draws that follow are not blurred.
        paint.setMaskFilter(null);

        Canvas canvas = new Canvas(resultBitmap);
        int layerId = canvas.saveLayer(0, 0, targetRectF.width(), targetRectF.height(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(blendBitmap, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(tempBitmap, 0, 0, paint);
        canvas.restoreToCount(layerId);

        RCImageUtils.recyleBitmap(tempBitmap);

        return resultBitmap;
    }

    /**
     * 将识别的脸型坐标按采样系数等比处理
     *
     * @param result      脸型数据
     * @param sampleRatio 采样系数，宽和高都除以该值
     * @return 返回调整后的数据
     */
    public static float[] adjustFaceCoordinate(float[] result, int sampleRatio) {
        // The array is changed in place and returned. For example, a ratio of 2 maps (400,300) to
        // (200,150). A ratio of 0 becomes a float division and yields Infinity, or NaN for zero
        // values.
        for (int i = 0; i < result.length; i++) {
            result[i] = result[i] / (float) sampleRatio;
        }
        return result;
    }

    /**
     * 判断脸型是否识别成功
     *
     * @param result result数据
     * @return true：成功识别脸型
     */
    public static boolean isDetectSuccess(float[] result) {
        // Only point 0 is checked: (-1,-1) counts as failure, while (-1,5) counts as success. An
        // empty array throws.
        return !(result == null || (result[0] < 0 && result[1] < 0));
    }


    /**
     * Cuts the quadrilateral leftTop, rightTop, rightBottom, leftBottom out of the source into a
     * bitmap of the rounded-out rect's size, leaving pixels outside it transparent. The left and
     * top edges are truncated and the right and bottom edges are ceiled, so a float rect from 10.4
     * to 60.2 becomes 10 to 61, width 51.
     */
    public static Bitmap getRotateBitmap(Bitmap srcBitmap, FaceData face) {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLUE);

        RectF oriRect = face.getOutRect();

        android.graphics.Rect outRect = new android.graphics.Rect();
        outRect.left = (int) oriRect.left;
        outRect.top = (int) oriRect.top;
        outRect.right = (int) Math.ceil(oriRect.right);
        outRect.bottom = (int) Math.ceil(oriRect.bottom);

        // 画线的位图
        Bitmap maskBitmap = Bitmap.createBitmap(outRect.width(), outRect.height(), Bitmap.Config.ARGB_8888);
        Canvas maskCanv = new Canvas(maskBitmap);

        Path mapPath = new Path();
        // The corners are shifted by the out rect's origin into the mask's local coordinates.
        float lx = face.leftTop.x - outRect.left;
        float ly = face.leftTop.y - outRect.top;
        mapPath.moveTo(lx, ly);
        float rx = face.rightTop.x - outRect.left;
        float ry = face.rightTop.y - outRect.top;
        mapPath.lineTo(rx, ry);
        rx = face.rightBottom.x - outRect.left;
        ry = face.rightBottom.y - outRect.top;
        mapPath.lineTo(rx, ry);

        lx = face.leftBottom.x - outRect.left;
        ly = face.leftBottom.y - outRect.top;
        mapPath.lineTo(lx, ly);
        mapPath.close();
        maskCanv.drawPath(mapPath, paint);

        // Clamping happens after the mask path is built: the mask and the result keep the
        // unclamped outRect's size and origin, and the crop is drawn where the clamped origin lies.
        if (outRect.left < 0) {
            outRect.left = 0;
        }
        if (outRect.top < 0) {
            outRect.top = 0;
        }
        int width = outRect.width();
        int height = outRect.height();

        // Width and height are shrunk so the crop fits inside the source. For example, with a
        // source width of 100, left 80 and width 30, the width becomes 19.
        if ((outRect.left + width) > srcBitmap.getWidth()) {
            width = srcBitmap.getWidth() - outRect.left - 1;
        }
        if ((outRect.top + height) > srcBitmap.getHeight()) {
            height = srcBitmap.getHeight() - outRect.top - 1;
        }

        // 需要剪切的位图
        Bitmap bm = Bitmap.createBitmap(srcBitmap, outRect.left, outRect.top, width, height);

        Bitmap resultBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        int layerId = canvas.saveLayer(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        // The crop is placed at the clamped origin minus the truncated original one. For
        // oriRect.left=-12.3, outRect.left goes from -12 to 0, so the crop is drawn at x=12, where
        // it belongs inside the mask frame.
        canvas.drawBitmap(bm, outRect.left - (int) oriRect.left, outRect.top - (int) oriRect.top, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        canvas.restoreToCount(layerId);

        // The transfer mode is cleared once masking is done.
        paint.setXfermode(null);

        // 回收无用的位图
        RCImageUtils.recyleBitmap(maskBitmap);
        RCImageUtils.recyleBitmap(bm);

        return resultBitmap;
    }

    /**
     * 获取经过旋转之后的需要贴的国旗资源
     *
     * @param ctx       Context对象
     * @param flagType 资源类型
     * @param faceData  FaceData对象
     * @return 需要贴的国旗资源
     */
    public static Bitmap getRotateFlag(Context ctx, int flagType, FaceData faceData) {
        Bitmap resultBitmap;
        // Type 2 places two separate images near the eyes. Every other type draws one image over
        // the whole face box.
        if (flagType == 2) {
            resultBitmap = getRotateFlag2(ctx, faceData);
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            String flagPath = "flag/china1.png";
            switch (flagType) {
                case 1:
                    flagPath = "flag/china1.png";
                    break;
                case 2:
                    flagPath = "flag/china2.png";
                    break;
            }
            Bitmap flagBitmap = AssetUtil.getBitmap(ctx, flagPath);
            // The image is scaled to the face rect's rounded width and height, centred in the out
            // rect and rotated by the face angle about the out rect's centre.
            RectF oriRect = faceData.getOutRect();

            android.graphics.Rect outRect = new android.graphics.Rect();
            outRect.left = (int) oriRect.left;
            outRect.top = (int) oriRect.top;
            outRect.right = (int) Math.ceil(oriRect.right);
            outRect.bottom = (int) Math.ceil(oriRect.bottom);
            float faceOutlineDegree = faceData.getRectDegree();
            // 对flag进行旋转处理
            int srcWidth = outRect.width();
            int srcHeight = outRect.height();
            int newWidth = Math.round(faceData.getRectWidth());
            int newHeight = Math.round(faceData.getRectHeight());
            // These offsets centre the scaled image. For an out rect of 120x140 and a face of
            // 100x110, they are 10 and 15.
            float x = (srcWidth - newWidth) / 2f;
            float y = (srcHeight - newHeight) / 2f;
            resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

            Bitmap resizeBitmap = Bitmap.createScaledBitmap(flagBitmap, newWidth, newHeight, true);
            RCImageUtils.recyleBitmap(flagBitmap);

            Canvas canvas = new Canvas(resultBitmap);
            Matrix matrix = new Matrix();
            matrix.postTranslate(x, y);
            // postRotate runs after the translation, so the image is first centred and then turned
            // about the bitmap centre. The integer division makes a width of 121 pivot at 60.
            matrix.postRotate(faceOutlineDegree, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(resizeBitmap, matrix, paint);
            RCImageUtils.recyleBitmap(resizeBitmap);
        }
        return resultBitmap;
    }

    /**
     * Each of two asset images is scaled to 30 percent of the face width, keeping its aspect
     * ratio. Each is centred on a point below and outside one eye, then rotated by the face angle
     * about that point. The result has out-rect size.
     */
    public static Bitmap getRotateFlag2(Context ctx, FaceData faceData) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        RectF oriRect = faceData.getOutRect();

        android.graphics.Rect outRect = new android.graphics.Rect();
        outRect.left = (int) oriRect.left;
        outRect.top = (int) oriRect.top;
        outRect.right = (int) Math.ceil(oriRect.right);
        outRect.bottom = (int) Math.ceil(oriRect.bottom);
        float faceOutlineDegree = faceData.getRectDegree();
        // 对flag进行旋转处理
        int srcWidth = outRect.width();
        int srcHeight = outRect.height();
        int newWidth = Math.round(faceData.getRectWidth());
        int newHeight = Math.round(faceData.getRectHeight());

        float singlePercent = 0.3f;
        String leftUrl = "flag/china1_l.png";
        String rightUrl = "flag/china1_r.png";
        // 获取左侧国旗图片的比例
        Bitmap bitmap = AssetUtil.getBitmap(ctx, leftUrl);
        int fWidth = bitmap.getWidth();
        int fHeight = bitmap.getHeight();
        float ratio = (float) fWidth / (float) fHeight;
        // The sizes are truncated: a face width of 100 gives 30, and with a 200x100 asset the
        // ratio is 2 and the height is 15.
        int leftWidth = (int) (newWidth * singlePercent);
        int leftHeight = (int) (leftWidth / ratio);

        Bitmap bitmapFlagLeft = Bitmap.createScaledBitmap(bitmap, leftWidth, leftHeight, true);
        RCImageUtils.recyleBitmap(bitmap);

        bitmap = AssetUtil.getBitmap(ctx, rightUrl);
        fWidth = bitmap.getWidth();
        fHeight = bitmap.getHeight();
        ratio = (float) fWidth / (float) fHeight;
        int rightWidth = (int) (newWidth * singlePercent);
        int rightHeight = (int) (rightWidth / ratio);

        Bitmap bitmapFlagRight = Bitmap.createScaledBitmap(bitmap, rightWidth, rightHeight, true);
        RCImageUtils.recyleBitmap(bitmap);

        PointF leftEyePoint = faceData.getLeftEyeBallPoint();
        PointF rightEyePoint = faceData.getRightEyeBallPoint();
        float leftX = 0;
        float leftY = 0;
        float rightX = 0;
        float rightY = 0;

        // If either eye point is null, all four coordinates stay 0, so both images are placed
        // relative to the out rect's top-left corner.
        if (leftEyePoint != null && rightEyePoint != null) {
            leftX = faceData.getLeftEyeBallPoint().x - (float) outRect.left;
            leftY = faceData.getLeftEyeBallPoint().y - (float) outRect.top;
            rightX = faceData.getRightEyeBallPoint().x - (float) outRect.left;
            rightY = faceData.getRightEyeBallPoint().y - (float) outRect.top;
        }

        // 1、计算基点偏移量
        float deltaY = newHeight * 0.2f;
        float deltaX = newWidth * 0.08f;
        PointF newLeftEyePoint = MathUtil.getAfterRotatePoint(leftX - deltaX, leftY +
                        deltaY,
                leftX, leftY, faceOutlineDegree);

        PointF newRightEyePoint = MathUtil.getAfterRotatePoint(rightX + deltaX, rightY + deltaY,
                rightX, rightY, faceOutlineDegree);

        Bitmap resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();

        Canvas cc = new Canvas(resultBitmap);
        // 根据脸型旋转贴图，放在计算好的脸型基点上
        matrix.postTranslate(newLeftEyePoint.x - leftWidth / 2,
                newLeftEyePoint.y - leftHeight / 2);
        matrix.postRotate(faceOutlineDegree, newLeftEyePoint.x,
                newLeftEyePoint.y);
        cc.drawBitmap(bitmapFlagLeft, matrix, paint);

        // reset stops the right image from inheriting the left image's translation and rotation.
        matrix.reset();
        // 根据脸型旋转贴图，放在计算好的脸型基点上
        matrix.postTranslate(newRightEyePoint.x - rightWidth / 2,
                newRightEyePoint.y - rightHeight / 2);
        matrix.postRotate(faceOutlineDegree, newRightEyePoint.x,
                newRightEyePoint.y);
        cc.drawBitmap(bitmapFlagRight, matrix, paint);

        RCImageUtils.recyleBitmap(bitmapFlagLeft);
        RCImageUtils.recyleBitmap(bitmapFlagRight);
        return resultBitmap;
    }

    /**
     * Builds a soft mask from the face outline, centred and rotated like getRotateFlag's single
     * image, and applies it to blendBitmap. When eyes are known and faceType is 1, it also clears
     * soft ellipses at both eyes. All bitmaps have out-rect size.
     */
    public static Bitmap getOutlineFaceWithRotate(Bitmap blendBitmap, FaceData faceData) {


        RectF oriRect = faceData.getOutRect();

        android.graphics.Rect outRect = new android.graphics.Rect();
        outRect.left = (int) oriRect.left;
        outRect.top = (int) oriRect.top;
        outRect.right = (int) Math.ceil(oriRect.right);
        outRect.bottom = (int) Math.ceil(oriRect.bottom);
        int srcWidth = outRect.width();
        int srcHeight = outRect.height();

        float faceWidth = faceData.getRectWidth();
        float faceHeight = faceData.getRectHeight();
        RectF targetRectF = new RectF(0, 0, faceWidth, faceHeight);

        float x = (srcWidth - faceWidth) / 2f;
        float y = (srcHeight - faceHeight) / 2f;

        float oriRotateFaceDegree = faceData.getRectDegree();

        boolean hasEye = false;
        float lx = 0;
        float ly = 0;
        float rx = 0;
        float ry = 0;

        // Each eye hole is 20 percent of the face width wide and half that high: a face width of
        // 100 gives 20x10.
        float eyeWidth = faceWidth * 0.2f;
        float eyeHeight = eyeWidth * 0.5f;

        PointF leftEyePoint = faceData.getLeftEyeBallPoint();
        PointF rightEyePoint = faceData.getRightEyeBallPoint();

        if (leftEyePoint != null && rightEyePoint != null) {
            hasEye = true;
            lx = faceData.getLeftEyeBallPoint().x - (float) outRect.left;
            ly = faceData.getLeftEyeBallPoint().y - (float) outRect.top;
            rx = faceData.getRightEyeBallPoint().x - (float) outRect.left;
            ry = faceData.getRightEyeBallPoint().y - (float) outRect.top;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Path outLinePath = FaceUtil.getFaceOutlinePath(targetRectF);


        // The translation and the rotation about the out rect's centre match those used for the
        // single flag image, so the mask covers the same area.
        Matrix mb = new Matrix();
        RectF pathRect = new RectF();
        outLinePath.computeBounds(pathRect, true);

        mb.postTranslate(x, y);

        outLinePath.computeBounds(pathRect, true);
        mb.postRotate(oriRotateFaceDegree, srcWidth / 2, srcHeight / 2);

        outLinePath.transform(mb);

        Bitmap maskBitmap = Bitmap.createBitmap(outRect.width(), outRect.height(), Bitmap.Config.ARGB_8888);

        Canvas tc = new Canvas(maskBitmap);
        paint.setColor(Color.YELLOW);

        // The same path is drawn twice, with a wide blur of 42 here and a narrow blur of 6 below.
        MaskFilter wideMaskFilter = new BlurMaskFilter(42, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(wideMaskFilter);

        tc.drawPath(outLinePath, paint);
        paint.setMaskFilter(null);

        Bitmap tempBitmap1 = Bitmap.createBitmap(outRect.width(), outRect.height(), Bitmap.Config.ARGB_8888);
        Canvas tc1 = new Canvas(tempBitmap1);
        paint.setColor(Color.YELLOW);

        MaskFilter narrowMaskFilter = new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(narrowMaskFilter);

        tc1.drawPath(outLinePath, paint);
        paint.setMaskFilter(null);

        Bitmap tempBitmap2 = Bitmap.createBitmap(outRect.width(), outRect.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(tempBitmap2);
        int layerId = canvas.saveLayer(0, 0, outRect.width(), outRect.height(), null, Canvas.ALL_SAVE_FLAG);

        // No transfer mode is set on the paint yet, so the wide mask is drawn normally as the
        // destination.
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        // SRC_IN multiplies the narrow mask by the wide mask's alpha, so a pixel stays opaque only
        // where both blurred copies are.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(tempBitmap1, 0, 0, paint);
        canvas.restoreToCount(layerId);
        paint.setXfermode(null);


        RCImageUtils.recyleBitmap(maskBitmap);
        RCImageUtils.recyleBitmap(tempBitmap1);

        Bitmap resultBitmap = Bitmap.createBitmap(outRect.width(), outRect.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas1 = new Canvas(resultBitmap);
        int layerId1 = canvas1.saveLayer(0, 0, outRect.width(), outRect.height(), null, Canvas.ALL_SAVE_FLAG);
        // blendBitmap is drawn at the origin, so it must already be in the out rect's local frame.
        canvas1.drawBitmap(blendBitmap, 0, 0, paint);

        // DST_IN keeps blendBitmap only where the combined mask has alpha, scaled by it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas1.drawBitmap(tempBitmap2, 0, 0, paint);


        int faceType = faceData.getFaceType();
        if (hasEye && faceType == 1) {
            Path leftEyePath = new Path();
            RectF leftEyeRect = new RectF(lx - eyeWidth / 2, ly - eyeHeight / 2, lx + eyeWidth / 2, ly + eyeHeight / 2);
            // Two half-arcs make a full ellipse. The first arcTo starts the empty path at the
            // ellipse's rightmost point.
            leftEyePath.arcTo(leftEyeRect, 0, 180);
            leftEyePath.arcTo(leftEyeRect, 180, 180);
            leftEyePath.computeBounds(pathRect, true);

            Matrix ml = new Matrix();
            // Each ellipse turns about its own bounds centre by the face angle. pathRect is reused
            // as scratch space for those bounds.
            ml.postRotate(oriRotateFaceDegree, pathRect.centerX(), pathRect
                    .centerY());
            leftEyePath.transform(ml);

            Path rightEyePath = new Path();
            RectF rightEyeRect = new RectF(rx - eyeWidth / 2, ry - eyeHeight / 2, rx + eyeWidth / 2, ry + eyeHeight / 2);
            rightEyePath.arcTo(rightEyeRect, 0, 180);
            rightEyePath.arcTo(rightEyeRect, 180, 180);
            rightEyePath.computeBounds(pathRect, true);

            Matrix mr = new Matrix();
            mr.postRotate(oriRotateFaceDegree, pathRect.centerX(), pathRect
                    .centerY());
            rightEyePath.transform(mr);


            // CLEAR with a blur of 4 erases soft-edged holes from the layer before it is
            // composited.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            MaskFilter eyeMaskFilter = new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(eyeMaskFilter);


            canvas1.drawPath(leftEyePath, paint);
            canvas1.drawPath(rightEyePath, paint);
            paint.setMaskFilter(null);
        }

        // Restoring composites the masked face, with any eye holes, into resultBitmap. The
        // transfer mode is then cleared.
        canvas1.restoreToCount(layerId1);


        paint.setXfermode(null);

        RCImageUtils.recyleBitmap(tempBitmap2);

        return resultBitmap;
    }

    /**
     * Rotates the given path in place about the centre of its bounds and returns that same object;
     * null in gives null out. Bounds of 0,0 to 10,20 rotate about (5,10).
     */
    public static Path rotatePath(Path path, float rotate) {
        Path dst;
        if (path != null) {
            dst = path;
            Matrix matrix = new Matrix();
            RectF r = new RectF();
            dst.computeBounds(r, true);
            matrix.postRotate(rotate, (r.right + r.left) / 2, (r.bottom + r.top) / 2);
            dst.transform(matrix);

        } else {
            dst = null;
        }
        return dst;
    }


}
