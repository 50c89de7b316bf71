/*
 * Declares a class with no members or behaviour.
 */
package com.nordetix.cropper.cropwindow.handle;

public class EyeBallHandleHelper
{
}
