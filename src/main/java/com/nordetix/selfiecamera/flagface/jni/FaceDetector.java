/*
 * Declares two static native methods that take two float arguments and an image path and return
 * their results as plain float arrays.
 */
package com.nordetix.selfiecamera.flagface.jni;

public class FaceDetector {

    public static native float[] findMultiface(
            float fFlatten, float fFixedPoint, String strPath,int i);

    public static native float[] FindFaceLandmarks(float fFlatten,
                                                   float fFixedPoint, String strPath);

}
