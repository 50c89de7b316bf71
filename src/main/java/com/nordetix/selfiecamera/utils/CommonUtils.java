/*
 * Stream, file and byte helpers used across the app. Copies and writes run through one buffered
 * stream loop. File targets get their parent directories and the file created first. The shared
 * FilterOptions carries a shader decoder that feeds asset streams through the same byte transform
 * used by decodeToBitmap, so shaders and images are read from one encoded asset format. Small
 * extras build typed arrays from lists, pick distinct random ints and put text on the clipboard.
 */
package com.nordetix.selfiecamera.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordetix.filter.opengl.FilterOptions;
import com.nordetix.filter.opengl.filter.ShaderDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.List;

public class CommonUtils {
    public static String readStringFromStream(InputStream inputStream)
            throws IOException {
        // All bytes are read first and decoded once with the default charset, so no character
        // is split. The stream is closed here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        inputStream.close();
        return bytes.toString();
    }

    /**
     * get n distinct random numbers
     */
    public static int[] randomCommon(int min, int max, int n) {
        // Returns null when more distinct values are asked for than the range holds, or when the
        // range is empty. n of 0 returns an empty array.
        if (n > (max - min + 1) || max < min) {
            return null;
        }
        int[] result = new int[n];
        int count = 0;
        // Rejection sampling: draws are retried until unused. For example, min 1, max 5 and n 3
        // keeps drawing from 1..5 until three different values are stored, and the retries grow as
        // n nears the range size.
        while (count < n) {
            // Values fall in [min, max].
            int num = (int) (Math.random() * (max - min + 1)) + min;
            boolean isNew = true;
            for (int j = 0; j < count; j++) {
                if (num == result[j]) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                result[count] = num;
                count++;
            }
        }

        return result;

    }

    /**
     * The source stream is opened and closed here. The target is created if absent and otherwise
     * overwritten.
     */
    public static void copy(File sourceFile, File targetFile) throws IOException {
        InputStream input = new FileInputStream(sourceFile);
        try {
            copy(input, targetFile);
        } finally {
            input.close();
        }
    }

    /**
     * The input stream belongs to the caller and is not closed here. Only the output this method
     * opens is closed.
     */
    public static void copy(InputStream input, File targetFile) throws IOException {
        if (!targetFile.exists()) {
            createFile(targetFile);
        }
        OutputStream output = new FileOutputStream(targetFile);
        try {
            copy(input, output);
        } finally {
            output.close();
        }
    }

    public static boolean createFile(File file) throws IOException {
        File dirs = file.getParentFile();
        createDir(dirs);
        // Returns false when the file already exists.
        return file.createNewFile();
    }

    public static boolean createDir(File dir) {
        boolean isCreated = true;
        // A path that exists as a regular file also triggers mkdirs, which then returns false.
        if (!dir.exists() || !dir.isDirectory()) {
            isCreated = dir.mkdirs();
        }
        return isCreated;
    }

    private static final int BUFFER_SIZE = 1024;

    /**
     * Neither stream is closed, only flushed, so the caller keeps ownership of both.
     */
    public static void copy(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        int len;
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        output.flush();
    }

    /**
     * Turns an encoded shader asset into source text through the `text` magic. It returns null if
     * reading fails.
     */
    private static ShaderDecoder decoder = new ShaderDecoder() {

        @Override
        public String decode(Context context, InputStream stream) {
            String vs = null;
            try {
                byte[] data = CommonUtils.decodeStreamToByteArray(stream, text);
                vs = new String(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return vs;
        }
    };
    /**
     * Must stay declared after decoder: static fields initialise in textual order, and an earlier
     * declaration would build the options with a null decoder.
     */
    public static FilterOptions options = new FilterOptions.Builder()
            .setShaderDecoder(decoder).build();
    /**
     * Only the length of each magic string is used: it sets how many trailing bytes
     * decodeStreamToByteArray discards.
     */
    private static final String picture = "!@#$%^&";
    private static final String text = "&*()*&^";

    public static Bitmap decodeToBitmap(InputStream inputStream)
            throws IOException {
        byte[] data = decodeStreamToByteArray(inputStream, picture);
        // BitmapFactory returns null when the decoded bytes are not a recognised image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    // Decodes the stream by shifting every byte down by one, dropping the trailing magic.
    private static byte[] decodeStreamToByteArray(InputStream inputStream,
                                                  String magic) throws IOException {
        ByteArrayOutputStream byteOutputStream;
        byteOutputStream = new ByteArrayOutputStream();
        copy(inputStream, byteOutputStream);
        byteOutputStream.close();
        int chunk_size = 1024;
        byte[] buffer = new byte[chunk_size];
        byte[] outbuffer = new byte[chunk_size];
        // Example: 1030 input bytes with a 7-char magic give 1023 output bytes. That makes
        // lastSize 1023 and one step, and the last 7 bytes are never read.
        long outsize = byteOutputStream.size() - magic.length();
        int lastSize = (int) (outsize % chunk_size);
        // Shifting by 10 divides by the 1024-byte chunk size, and a remainder adds one partial
        // step.
        int steps = (int) (outsize >> 10);
        if (lastSize != 0) {
            steps = steps + 1;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(
                byteOutputStream.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        for (int i = 1; i <= steps; i++) {
            size = in.read(buffer);
            if (size <= 0) {
                break;
            }
            // ByteArrayInputStream fills the whole buffer when enough bytes remain, so only the
            // final step is shortened to lastSize.
            if (lastSize != 0 && i == steps) {
                size = lastSize;
            }
            for (int j = 0; j < size; j++) {
                byte tmp = buffer[j];
                // Both branches give the same wrap-around as a plain byte decrement, and -128
                // becomes 127 through byte overflow.
                if(tmp==0){
                    tmp=-1;
                }else {
                    tmp--;
                }
                outbuffer[j] = tmp;
            }
            out.write(outbuffer, 0, size);
        }

        out.close();
        in.close();
        return out.toByteArray();
    }

    /**
     * The file is truncated or created, and closed even when writing fails.
     */
    public static void writeByteArrayToFile(byte[] bytes, File file)
            throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            writeByteArrayByOutputStream(bytes, fileOutputStream);
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * The stream is flushed but left open for the caller.
     */
    public static void writeByteArrayByOutputStream(byte[] bytes,
                                                    OutputStream outputStream) throws IOException {
        outputStream.write(bytes);
        outputStream.flush();
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(List<T> list, Class<T> tClass) {
        // Array.newInstance creates an array of the real runtime element type, so the unchecked
        // cast cannot fail.
        T[] array = (T[]) Array.newInstance(tClass, list.size());
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static void copyTextToClipcard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is stored with a null label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
