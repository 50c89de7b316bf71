/*
 * Opens one android.hardware.Camera at a time, sizes its preview and picture to the last requested
 * ratio, applies the kept flash mode and takes JPEG pictures. Ratio and flash mode are stored even
 * while no camera is open; the ratio takes effect only at the next cameraChange. Preview, flash
 * and shutter failures go to the listener by operation id, while a failed open throws
 * ConnectCameraFailedException.
 */
package com.nordetix.selfiecamera.bean;

import android.app.Activity;
import android.hardware.Camera;

import com.nordetix.selfiecamera.exceptions.ConnectCameraFailedException;
import com.nordetix.selfiecamera.widget.CameraLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * CameraInf on android.hardware.Camera, the camera API below Lollipop. The preview texture is
 * attached by the GL view (CameraSurfaceTexture); this class opens the camera, chooses the sizes,
 * sets the flash and takes the picture.
 */
public class CameraBelowL implements CameraInf {
    private Camera mCamera;
    private int mCameraId = CameraLayout.CAMERA_CLOSE;
    private float mRatio = 1.3333f;
    /**
     * applyFlashLight reads this value: 1 is auto, 3 is on, and 2 or any other value is off.
     */
    private int mFlashLightMode = 2;
    private OnCameraOperationFailedListener mListener;

    @Override
    public void setOnCameraOperationFailedListener(OnCameraOperationFailedListener listener) {
        mListener = listener;
    }

    /**
     * The first back camera, then the first front camera, as far as the device has them.
     */
    @Override
    public int[] getCameraIds() {
        // Example: cameras 0 back, 1 front and 2 back give [0, 1]; a device with only a front
        // camera gives a one-entry array.
        List<Integer> ids = new ArrayList<Integer>();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    ids.add(i);
                    break;
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    @Override
    public synchronized void changeRatio(int cameraId, float ratio) {
        mRatio = ratio;
    }

    @Override
    public synchronized Camera getCamera() {
        return mCamera;
    }

    @Override
    public float getCameraAngle(int cameraId) {
        return getAngle(cameraId, 0);
    }

    @Override
    public float getCameraAngleConsiderationDeviceOrientation(Activity activity, int cameraId) {
        // getRotation returns 0 to 3 for quarter turns, so multiplying by 90 gives degrees.
        return getAngle(cameraId, activity.getWindowManager().getDefaultDisplay().getRotation() * 90);
    }

    /**
     * The front camera's picture is seen mirrored, so its sensor angle counts the other way.
     */
    private float getAngle(int cameraId, int displayDegrees) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the display at 90 gives (360 - 0) % 360 = 0; the
            // outer modulo maps 360 back to 0.
            return (360 - (info.orientation + displayDegrees) % 360) % 360;
        }
        // Example: a back sensor at 90 with the display at 0 gives 90; adding 360 keeps the result
        // positive when the display angle is the larger one.
        return (info.orientation - displayDegrees + 360) % 360;
    }

    @Override
    public synchronized void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mCameraId = CameraLayout.CAMERA_CLOSE;
    }

    @Override
    public synchronized void cameraChange(int cameraId) throws ConnectCameraFailedException {
        // Only one camera is held, so the current one is released before the next is opened.
        releaseCamera();
        try {
            mCamera = Camera.open(cameraId);
            mCameraId = cameraId;
            Camera.Parameters parameters = mCamera.getParameters();
            // Sizes follow mRatio as it is now, which is why changeRatio affects only the next
            // open.
            Camera.Size size = getBestSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            size = getBestSize(parameters.getSupportedPictureSizes());
            parameters.setPictureSize(size.width, size.height);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // Any failure while opening or configuring leaves nothing open before the exception is
            // wrapped with the camera id.
            releaseCamera();
            throw new ConnectCameraFailedException(cameraId, e);
        }
        // This call sits outside the try: a flash failure is reported to the listener but does not
        // fail the camera change.
        applyFlashLight();
    }

    /**
     * The largest size whose long side over short side is nearest to the ratio.
     */
    private Camera.Size getBestSize(List<Camera.Size> sizes) {
        // The list must not be empty. A size replaces the best if its ratio is closer by more than
        // 0.01, or about as close and larger; for 1.3333 among 1920x1080, 1600x1200 and 4000x3000,
        // 4000x3000 wins.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            float diff = Math.abs(getLongRatio(size) - mRatio);
            float bestDiff = Math.abs(getLongRatio(best) - mRatio);
            if (diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    private static float getLongRatio(Camera.Size size) {
        return (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }

    @Override
    public synchronized void photograph(final CameraLayout.OnPhotographCompleteListener listener) {
        try {
            // The picture arrives in the JPEG callback and goes to the listener; with no camera
            // open, the call throws inside the try and is reported as a shot failure.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    listener.photographComplete(data);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            onOperationFailed(OPERATION_PHOTOGRAPH);
        }
    }

    @Override
    public synchronized void setFlashLight(int flashLightMode) {
        mFlashLightMode = flashLightMode;
        // The mode is kept even with no camera open, so cameraChange applies it after the next
        // open.
        applyFlashLight();
    }

    /**
     * Sets the kept mode on the open camera, where the camera has that mode (a front camera
     * usually has no flash).
     */
    private void applyFlashLight() {
        if (mCamera == null) {
            return;
        }
        String mode = mFlashLightMode == 1 ? Camera.Parameters.FLASH_MODE_AUTO
                : mFlashLightMode == 3 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // A mode the camera does not list is skipped without a report, and the camera keeps
            // its current mode.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            onOperationFailed(OPERATION_FLASH_LIGHT);
        }
    }

    @Override
    public synchronized void destroy() {
        releaseCamera();
        mListener = null;
    }

    @Override
    public synchronized void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            onOperationFailed(OPERATION_PREVIEW);
        }
    }

    private void onOperationFailed(int operationId) {
        if (mListener != null) {
            // This is called from synchronized methods, so the listener runs on the calling thread
            // with this object's lock held.
            mListener.onCameraOperationFailed(operationId);
        }
    }
}
