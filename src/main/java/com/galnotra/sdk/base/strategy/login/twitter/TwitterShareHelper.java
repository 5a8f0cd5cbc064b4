/*
 * Hands text or a picture to the Twitter app through ACTION_SEND intents pinned to its package.
 * Both kinds go through one shared send step, which adds the new-task flag outside an activity and
 * turns a missing app into false. A picture is first copied into a new media store row, and that
 * content uri, with a read grant, is what the app receives.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnotra.sdk.common.util.LLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Shares text or a photo with the Twitter app (ACTION_SEND); each answers false when the share
 * can't be started (no Twitter app, no picture).
 */
public class TwitterShareHelper {
    private static final String TAG = "TwitterShareHelper";
    /**
     * Pinning the intent to this package skips the chooser. When the app is absent, startActivity
     * throws ActivityNotFoundException.
     */
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    /**
     * Created eagerly. The helper keeps no state, so one shared instance serves every caller.
     */
    private static final TwitterShareHelper INSTANCE = new TwitterShareHelper();

    public static TwitterShareHelper getInstance() {
        return INSTANCE;
    }

    public boolean shareTextOnTwitter(Activity activity, String text) {
        if (activity == null) {
            return false;
        }
        return send(activity, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /**
     * The picture at path goes to the Twitter app through the media store, whose content uri it
     * may read.
     */
    public boolean sharePhotoOnTwitter(Context context, String text, String path) {
        // A null path, a missing file or a directory all answer false before anything is written
        // to the media store.
        File file = path == null ? null : new File(path);
        if (context == null || file == null || !file.isFile()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The MIME type is guessed from the file name's extension, for example photo.png gives
        // image/png.
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        ContentResolver resolver = context.getContentResolver();
        Uri uri;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Copies the file into the new row in 8 KB chunks. The loop stops at end of stream,
            // where read answers -1, and both streams are closed even when the copy fails.
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            LLog.re(TAG, "cannot put the picture in the media store", e);
            return false;
        }
        // The read grant lets the Twitter app open the media store uri it receives.
        return send(context, new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    private boolean send(Context context, Intent intent) {
        intent.setPackage(TWITTER_PACKAGE);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LLog.re(TAG, "no Twitter app", e);
            return false;
        }
    }
}
