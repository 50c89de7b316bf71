package com.nordetix.selfiecamera.exceptions;

/**
 * The camera could not be opened (in use, missing or refused).
 */
public class ConnectCameraFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectCameraFailedException(int cameraId, Throwable cause) {
        super("camera " + cameraId + " could not be opened", cause);
    }
}
