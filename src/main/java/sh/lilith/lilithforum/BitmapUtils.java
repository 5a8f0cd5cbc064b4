/*
 * Scales image dimensions to a limit and downloads and decodes a remote image, blocking while it
 * does so.
 */
package sh.lilith.lilithforum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
    /**
     * Scales the size down, keeping its ratio, so that its longer side is at most limit.
     */
    public static ImageSize scaleSize(ImageSize size, int limit) {
        int longer = Math.max(size.width, size.height);
        if (longer <= limit) {
            return size;
        }
        // Multiplying before dividing keeps precision: 4000x3000 with limit 2048 gives 2048x1536.
        // A new object comes back only when scaling happens, so callers can tell by identity
        // whether anything changed.
        return new ImageSize(size.width * limit / longer, size.height * limit / longer);
    }

    // Downloads and decodes an image; null when that fails. Call it off the main thread.
    public static Bitmap loadBitmap(String url) {
        // try-with-resources closes the stream, and a malformed url lands in the same catch.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
