/*
 * Builds target File paths without creating anything on disk. The temporary file sits in
 * Constants.TEMP_DIR and is named by the current millisecond time, so two calls in the same
 * millisecond give the same path. The save target uses the preferred save directory and a name
 * from PictureUtils.
 */
package com.nordetix.selfiecamera.utils;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;

import java.io.File;

public class FileUtils {
    public static File getTempFile() {
        return new File(
                Constants.TEMP_DIR,
                ""
                        + System.currentTimeMillis());
    }

    public static File getPhotoSaveTargetFile() {
        return new File(ApplicationPreference.getSavePath(), PictureUtils.getPictureName());
    }
}
