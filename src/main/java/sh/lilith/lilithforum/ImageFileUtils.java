/*
 * Builds storage paths for forum image files and copies, moves and deletes them. Folders resolve
 * under the app's external files dir when storage is mounted, else under internal files.
 * getTempDir, createTempImagePath and ensureSubDir all build on the "tmp" folder there and create
 * missing folders on the way. I/O failures are printed and turned into false or ignored rather
 * than thrown.
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class ImageFileUtils {
    public static final String IMAGE_EXTENSION = ".imgcap";
    public static final Random RANDOM = new Random();

    public static File getStorageDir(Context context, String dirName) {
        String absolutePath;
        // getExternalFilesDir can return null even while storage is mounted, so both are checked
        // before it is used.
        if (isExternalStorageMounted() && context.getExternalFilesDir(null) != null) {
            absolutePath = context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            absolutePath = context.getFilesDir().getAbsolutePath();
        }
        return ensureDir(absolutePath + File.separator + dirName);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The mkdirs result is ignored; callers get the File whether or not the folder could be made.
     */
    public static File ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String createTempImagePath(Context context) {
        File tempDir = getTempDir(context);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tempDir.getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append("tmp_");
        // Gives names like tmp_4821907_<millis>.imgcap, where the random part is 0 to 9999999, so
        // two calls in the same millisecond differ unless the draws match. Only the path is built;
        // no file is created.
        stringBuilder.append(RANDOM.nextInt(10000000));
        stringBuilder.append("_");
        stringBuilder.append(System.currentTimeMillis());
        stringBuilder.append(IMAGE_EXTENSION);
        return stringBuilder.toString();
    }

    public static File ensureSubDir(Context context, String dirName) {
        File tempDir = getTempDir(context);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tempDir.getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append(dirName);
        return ensureDir(stringBuilder.toString());
    }

    public static File getTempDir(Context context) {
        File storageDir = getStorageDir(context, "tmp");
        storageDir.mkdirs();
        return storageDir;
    }

    public static boolean moveFile(String source, String destination) {
        // The source is deleted only after a full copy. The delete result is not checked, so a
        // failed delete leaves both files and still returns true.
        boolean copied = copyFile(source, destination);
        if (copied) {
            deleteFile(source);
        }
        return copied;
    }

    public static boolean copyFile(String source, String destination) {
        File file = new File(source);
        if (!file.exists()) {
            return false;
        }
        // Opening the output creates or truncates the destination, and try-with-resources closes
        // both streams on every path.
        try (InputStream fileInputStream = new FileInputStream(source);
             FileOutputStream fileOutputStream = new FileOutputStream(destination)) {
            byte[] buffer = new byte[4096];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFile(String path) {
        try {
            new File(path).delete();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Points at warthog.log in the external storage root; nothing is created or checked.
     */
    public static File getWarthogLogFile() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Environment.getExternalStorageDirectory().toString());
        stringBuilder.append(File.separator);
        stringBuilder.append("warthog.log");
        return new File(stringBuilder.toString());
    }
}
