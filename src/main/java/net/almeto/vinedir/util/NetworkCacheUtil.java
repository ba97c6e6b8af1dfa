/*
 * Static helpers that the activities call for connectivity checks, blocking dialogs, integer
 * preferences, toasts, MD5 hex keys and files under the app's external cache directory. Cache
 * paths are joined to that directory by plain string concatenation, so they must begin with a
 * slash. Every download goes through openUrl, which accepts only a 200 answer. The download
 * methods turn every failure into false or null, so callers check the return value instead of
 * catching exceptions. They must run off the main thread, because Android rejects network access
 * there.
 */
package net.almeto.vinedir.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Network, preference, dialog and cache helpers. Cache paths such as "/video1/3.video" are relative
 * to the external cache dir; the file reader and writer take absolute paths.
 */
public class NetworkCacheUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and the null check runs first so
        // isConnected is never called on null.
        return info != null && info.isConnected();
    }

    /**
     * The button sends messageWhat to the handler.
     */
    public static void showMessageDialog(Activity activity, String message, final Handler handler, final int messageWhat) {
        // The dialog is not cancelable, so back or a tap outside cannot dismiss it. The button is
        // the only way out, which guarantees the handler receives messageWhat.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The message is handled on the handler's looper, so the caller decides what
                    // closing the dialog leads to; SplashTest expects the splash to finish.
                    handler.sendEmptyMessage(messageWhat);
                }
            }).show();
    }

    public static int getPreferenceInt(Context context, String name) {
        // Preferences live in a private file named after the package. A missing key reads as 0, so
        // a stored 0 cannot be told apart from a key that was never stored.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(name, 0);
    }

    public static void putPreferenceInt(Context context, String name, int value) {
        // commit writes synchronously, so a read right after this call sees the new value.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(name, value).commit();
    }

    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with signum 1 reads the 16 digest bytes as a non-negative number. %032x
            // pads to 32 hex digits with leading zeros, which toString(16) would drop; for
            // example, a digest starting with byte 0x0f still yields a string beginning "0f".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception ex) {
            // Any failure yields null instead of an exception, so callers must handle a null
            // result.
            return null;
        }
    }

    private static File cacheFile(Context context, String path) {
        // Plain concatenation turns "/video1/3.video" into the cache directory followed by
        // /video1/3.video. A path without a leading slash would be glued onto the directory's last
        // name.
        return new File(context.getExternalCacheDir() + path);
    }

    public static void createCacheDir(Context context, String path) {
        // mkdirs also creates missing parent directories; it returns false when the directory
        // already exists, and the result is ignored either way.
        cacheFile(context, path).mkdirs();
    }

    public static void clearCacheFiles(Context context, String path) {
        // listFiles returns null when the path is not a readable directory, hence the check.
        File[] files = cacheFile(context, path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct children are removed. delete fails on a non-empty subdirectory, and
                // every failure is ignored.
                file.delete();
            }
        }
    }

    public static void deleteCacheFile(Context context, String path) {
        cacheFile(context, path).delete();
    }

    public static ArrayList<String> listCacheFiles(Context context, String path) {
        String[] names = cacheFile(context, path).list();
        // A missing directory gives null from list, which becomes an empty list. The copy into a
        // new ArrayList makes the result growable, which Arrays.asList alone is not.
        return new ArrayList<String>(Arrays.asList(names != null ? names : new String[0]));
    }

    public static Bitmap loadCachedBitmap(Context context, String path) {
        // decodeFile returns null for a missing or undecodable file.
        return BitmapFactory.decodeFile(cacheFile(context, path).getPath());
    }

    public static BufferedReader openFileReader(String path) {
        try {
            // Unlike the cache helpers, this takes an absolute path. A missing file gives null
            // instead of a FileNotFoundException.
            return new BufferedReader(new FileReader(path));
        } catch (Exception ex) {
            return null;
        }
    }

    public static BufferedWriter openFileWriter(String path, boolean append) {
        try {
            // With append true, writes go to the end of the file; with false, the file is
            // truncated first.
            return new BufferedWriter(new FileWriter(path, append));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The body of a 200 answer; anything else throws.
     */
    private static InputStream openUrl(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request and blocks until the status arrives. A 404 or 500
        // becomes an IOException, so callers treat every non-200 answer like a network error.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        return conn.getInputStream();
    }

    public static boolean downloadToCache(Activity activity, String url, String path) {
        // The output file is created or truncated only after openUrl has returned a 200 stream.
        // try-with-resources closes both streams even when copying fails.
        try (InputStream in = openUrl(url); OutputStream out = new FileOutputStream(cacheFile(activity, path))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean downloadScaledToCache(Activity activity, String url, String path, int width, int height) {
        // The image is downloaded and scaled before the file is opened, so a failed download
        // creates no file.
        Bitmap bitmap = downloadScaledBitmap(activity, url, width, height);
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(cacheFile(activity, path))) {
            // PNG is lossless, so the quality argument is ignored. A false from compress, meaning
            // nothing usable was written, becomes the method's result.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the decoded image scaled to width x height, or null.
     */
    public static Bitmap downloadScaledBitmap(Activity activity, String url, int width, int height) {
        try (InputStream in = openUrl(url)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data that is not an image. createScaledBitmap
            // stretches to exactly width x height without keeping the aspect ratio, so a 480x360
            // image requested at 240x240 comes out square.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception ex) {
            return null;
        }
    }

}
