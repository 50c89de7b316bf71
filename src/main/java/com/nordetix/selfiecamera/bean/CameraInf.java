package com.nordetix.selfiecamera.bean;

import android.app.Activity;
import android.hardware.Camera;

import com.nordetix.selfiecamera.exceptions.ConnectCameraFailedException;
import com.nordetix.selfiecamera.widget.CameraLayout;

/**
 * The device camera as CameraLayout drives it. Camera ids are the device's own; index 0 of
 * getCameraIds is the back camera and index 1 the front one.
 */
public interface CameraInf {
    /** Operation ids handed to OnCameraOperationFailedListener (0 is a render error). */
    int OPERATION_FLASH_LIGHT = 1;
    int OPERATION_PHOTOGRAPH = 2;
    int OPERATION_PREVIEW = 3;

    void setOnCameraOperationFailedListener(OnCameraOperationFailedListener listener);

    int[] getCameraIds();

    /**
     * The ratio (height / width of the shown picture) the preview and picture sizes are chosen
     * for; it is kept for the next camera opened.
     */
    void changeRatio(int cameraId, float ratio);

    Camera getCamera();

    /** Degrees the preview of this camera is turned to stand upright in a portrait window. */
    float getCameraAngle(int cameraId);

    /** Degrees the picture of this camera is turned to stand upright in the activity's display. */
    float getCameraAngleConsiderationDeviceOrientation(Activity activity, int cameraId);

    void releaseCamera();

    /** Releases the open camera and opens the given one. */
    void cameraChange(int cameraId) throws ConnectCameraFailedException;

    /** Takes a picture; the JPEG bytes go to listener.photographComplete. */
    void photograph(CameraLayout.OnPhotographCompleteListener listener);

    /** 1 auto, 2 off, 3 on; kept for the next camera opened. */
    void setFlashLight(int flashLightMode);

    void destroy();

    void startPreview();

    interface OnCameraOperationFailedListener {
        void onCameraOperationFailed(int operationId);
    }
}
