/*
 * Supports picture sharing. One method opens the gallery picker for a result; the other turns a
 * picked uri into a file path.
 */
package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Pictures for sharing: the gallery picker and the file behind a picked picture.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /** Opens the gallery; the picked picture's uri comes back as the result's data. */
    public static void startImagePicker(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                requestCode);
    }

    /** The file path of a picture: a file uri's path, else the media store's; null when unknown. */
    public static String getRealPathFromUri(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return null;
        }
        // A file uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Reads the first row's DATA column. Try-with-resources skips a null cursor and closes any
        // other, and a null cursor or an empty result answers null.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            LLog.re(TAG, "no path for " + uri, e);
            return null;
        }
    }
}
