/*
 * Marks a camera page controller as a listener for photograph events from the camera layout.
 */
package com.nordetix.selfiecamera.controller;

import com.nordetix.selfiecamera.widget.CameraLayout;

public interface CameraPageController extends CameraLayout.OnPhotographListener {

}
