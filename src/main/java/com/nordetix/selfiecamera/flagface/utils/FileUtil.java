package com.nordetix.selfiecamera.flagface.utils;

import android.content.Context;

import com.nordetix.selfiecamera.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Copies the raw resource into the target file; a failure is logged and leaves the target
     * incomplete or missing.
     */
    public static void putDataFileInLocalDir(Context context, int rawResId, File target) {
        try (InputStream is = context.getResources().openRawResource(rawResId)) {
            CommonUtils.copy(is, target);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
