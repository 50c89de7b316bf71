package com.nordetix.selfiecamera.flagface.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Copies the raw resource into the target file; a failure is logged and leaves the target
     * incomplete or missing.
     */
    public static void putDataFileInLocalDir(Context context, int rawResId, File target) {
        try (InputStream is = context.getResources().openRawResource(rawResId);
                FileOutputStream os = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
