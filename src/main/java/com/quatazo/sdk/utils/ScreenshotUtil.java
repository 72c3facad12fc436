/*
 * Writes a bitmap as a full-quality PNG into the shared Pictures collection under the given name.
 * On Android 10 (API 29) and later it inserts a MediaStore row with a relative path and streams
 * into the returned URI. On older versions it writes a file into the public Pictures directory and
 * then asks the media scanner to index it. Both paths hand the stream to write, which throws an
 * IOException when the stream is missing or compress fails.
 */
package com.quatazo.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a picture into the device's pictures collection, where the user finds it in the gallery.
 */
public class ScreenshotUtil {

    public static void saveScreenshot(Context context, Bitmap bitmap, String name) throws IOException {
        // RELATIVE_PATH and scoped storage exist only from Q, so older devices take the
        // direct-file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("cannot create " + name);
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                write(bitmap, out);
            }
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, name);
            // exists is checked first because mkdirs returns false for a directory that is already
            // there.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                write(bitmap, out);
            }
            // A file written directly is not in the media index until it is scanned; the scan runs
            // asynchronously and no callback is passed.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/png"}, null);
        }
    }

    private static void write(Bitmap bitmap, OutputStream out) throws IOException {
        if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            throw new IOException("cannot write the picture");
        }
    }
}
