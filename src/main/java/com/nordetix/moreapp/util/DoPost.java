/*
 * Sends a JSON string as a POST body over HttpURLConnection and reads the whole reply back as
 * UTF-8 text, blocking the calling thread until the reply arrives or a timeout fires.
 */
package com.nordetix.moreapp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP POST of a JSON body.
 */
public class DoPost {
    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow reply can take
     * longer than ten seconds in all.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Returns the reply body; a failed connection or a status other than 200 throws.
     */
    public static String doPost(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // A non-200 reply, such as a 201 or a 404, is thrown as an IOException instead of
            // returned; the second getResponseCode call reuses the status already read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
