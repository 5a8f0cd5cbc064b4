/*
 * Sends one picked image with the page's fields to a server as multipart form data and returns the
 * server's JSON answer. upload runs entirely on the background pool. It turns the JSON params into
 * form fields and resolves the uri to a file with getFilePath. scaledImage shrinks the image when
 * its longer side exceeds SIZE_LIMIT. upload then posts synchronously on HttpRequester's client,
 * removes temporary files it made, and posts the result, or null on any failure, to the main
 * thread.
 */
package sh.lilith.lilithforum.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import sh.lilith.lilithforum.BitmapUtils;
import sh.lilith.lilithforum.HttpRequester;
import sh.lilith.lilithforum.ImageFileUtils;
import sh.lilith.lilithforum.ImageSize;
import sh.lilith.lilithforum.LilithForumManager;
import sh.lilith.lilithforum.TaskExecutor;

/**
 * Uploads an image the user picked to the host the page names, as multipart form data: the
 * page's parameters as fields and the image, scaled to SIZE_LIMIT, as "file".
 */
public class ImageUploadManager {
    /**
     * Longest side in pixels sent to the server: a 4032x3024 photo is uploaded as 2048x1536.
     */
    public static final int SIZE_LIMIT = 2048;
    public static final ImageUploadManager INSTANCE = new ImageUploadManager();

    public interface Callback {
        // The server's JSON answer, or null when the upload failed.
        void complete(JSONObject response);
    }

    public static ImageUploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * A file path for the uri: file uris as they are, others copied to a temporary file.
     */
    public String getFilePath(Uri uri) throws FileNotFoundException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // upload relies on this path equalling file.getPath() so that it leaves the picked
            // file itself undeleted.
            return uri.getPath();
        }
        Context context = LilithForumManager.getInstance().getAppContext();
        String path = ImageFileUtils.createTempImagePath(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(path)) {
            // openInputStream can return null for some providers, and that is reported the same
            // way as a missing file.
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            // Other IO or security failures are wrapped, so callers see a single exception type.
            throw new FileNotFoundException(e.toString());
        }
        return path;
    }

    public void upload(final String host, final String params, final Uri file, final Callback callback) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String path = null;
                File image = null;
                try {
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    // params must be a JSON object. Each value is read with getString, so numbers
                    // and booleans are sent as their text. A malformed params string fails the
                    // whole upload with a null result.
                    JSONObject fields = new JSONObject(params);
                    for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        body.addFormDataPart(key, fields.getString(key));
                    }
                    // With no file, only the fields are sent.
                    if (file != null) {
                        path = getFilePath(file);
                        image = scaledImage(path);
                        body.addFormDataPart("file", image.getName(), RequestBody.create(image, MediaType.get("image/*")));
                    }
                    Request request = new Request.Builder().url(host).post(body.build()).build();
                    // execute blocks this background thread. Whatever the status code, the body is
                    // parsed, and a body that is not JSON lands in the catch.
                    try (Response response = HttpRequester.CLIENT.newCall(request).execute()) {
                        result = new JSONObject(response.body().string());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Copies of a content uri and scaled images are temporary files.
                    if (path != null && !path.equals(file.getPath())) {
                        // path differs from file.getPath() only for a copy made by getFilePath. A
                        // null file leaves path null, so the condition never reads a null uri.
                        ImageFileUtils.deleteFile(path);
                    }
                    if (image != null && !image.getPath().equals(path)) {
                        // image equals path when no scaling was needed; otherwise it is a scaled
                        // temporary file.
                        ImageFileUtils.deleteFile(image.getPath());
                    }
                }
                // Whatever happened above, the result or null is handed over on the main thread.
                final JSONObject response = result;
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.complete(response);
                    }
                });
            }
        });
    }

    /**
     * Reads only the bounds first, so the full bitmap is decoded only when scaling is needed. A
     * scaled image is written as JPEG at quality 90 to a new temporary file, whatever the source
     * format.
     */
    private File scaledImage(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. An
        // undecodable file gives -1 for both, which scaleSize leaves unchanged, so the original
        // file is sent.
        BitmapFactory.decodeFile(path, options);
        ImageSize size = new ImageSize(options.outWidth, options.outHeight);
        ImageSize scaled = BitmapUtils.scaleSize(size, SIZE_LIMIT);
        // Identity with size means scaleSize found nothing to shrink.
        if (scaled == size) {
            return new File(path);
        }
        Bitmap full = BitmapFactory.decodeFile(path);
        Bitmap bitmap = Bitmap.createScaledBitmap(full, scaled.width, scaled.height, true);
        // Freeing the full-size pixels before compressing keeps only the scaled copy in memory.
        full.recycle();
        File out = new File(ImageFileUtils.createTempImagePath(LilithForumManager.getInstance().getAppContext()));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        bitmap.recycle();
        return out;
    }
}
