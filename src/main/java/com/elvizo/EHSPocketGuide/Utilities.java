/*
 * Static helpers: install location, free megabytes on a drive, a tablet check from the physical
 * screen diagonal, UTF-8 text files in private storage, and a form-encoded HTTP POST that returns
 * the reply body. The file and HTTP helpers return null or false on failure instead of throwing.
 * Both readers drain their streams through readAll.
 */
package com.elvizo.EHSPocketGuide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utilities implements Constants {

    public enum Which_Drive {internal, external}

    public static boolean isInstalledOnSdCard(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    // Free space in MB on the internal or the external drive.
    public static long getMemoryFree(Which_Drive drive) {
        String path = (drive == Which_Drive.external ? Environment.getExternalStorageDirectory()
                : Environment.getDataDirectory()).getPath();
        // The return below casts to long before multiplying, so the two int values cannot
        // overflow. For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, which is
        // past the int limit, and dividing by 1,048,576 gives 7812 MB after integer truncation.
        StatFs stat = new StatFs(path);
        // Not the Long getters: they need API 18, and minSdk is 14.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
    }

    public static boolean isTablet(DisplayMetrics metrics) {
        // Pixels divided by dots per inch give physical inches on each axis. A 1280 by 800 screen
        // at 160 dpi is 8 by 5 inches, a diagonal of about 9.43.
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height) >= MIN_TABLET_DIAGONAL_INCHES;
    }

    // Returns the text of a file in the app's private storage, or null when it can't be read.
    public static String readFromFile(Context context, String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            return new String(readAll(in), S_UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MODE_PRIVATE overwrites any earlier contents, and any exception, including one from a null
     * text, yields false.
     */
    public static boolean writeToFile(Context context, String fileName, String text) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(S_UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Posts the form-encoded query and returns the response body, or null when the request fails.
    public static String httpPost(URL url, String query) {
        HttpURLConnection connection = null;
        try {
            // The query is encoded first because the fixed streaming length is the byte count, not
            // the character count: "é" is one char but two UTF-8 bytes.
            byte[] body = query.getBytes(S_UTF_8);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", S_CONTENT_TYPE + "; charset=" + S_UTF_8);
            // This must be set before getOutputStream connects, and the body must then be exactly
            // this many bytes.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // The request body is closed before reading. An HTTP error status makes getInputStream
            // throw, and the catch turns that into null.
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), S_UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
