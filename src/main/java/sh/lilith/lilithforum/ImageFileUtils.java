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

    public static File getStorageDir(Context context, String str) {
        String absolutePath;
        // Prefers the app-specific external files dir when media is mounted. Otherwise it uses the
        // internal files dir.
        if (isExternalStorageMounted() && context.getExternalFilesDir(null) != null) {
            absolutePath = context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            absolutePath = context.getFilesDir().getAbsolutePath();
        }
        return ensureDir(absolutePath + File.separator + str);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File ensureDir(String str) {
        File file = new File(str);
        // The mkdirs result is ignored, so the returned File may not exist if creation failed.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Builds "<tmp>/tmp_<0..9999999>_<millis>.imgcap". The random part and time make collisions
     * unlikely but not impossible. No file is created here.
     */
    public static String createTempImagePath(Context context) {
        File tempDir = getTempDir(context);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tempDir.getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append("tmp_");
        stringBuilder.append(RANDOM.nextInt(10000000));
        stringBuilder.append("_");
        stringBuilder.append(System.currentTimeMillis());
        stringBuilder.append(IMAGE_EXTENSION);
        return stringBuilder.toString();
    }

    public static File ensureSubDir(Context context, String str) {
        File tempDir = getTempDir(context);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tempDir.getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append(str);
        return ensureDir(stringBuilder.toString());
    }

    public static File getTempDir(Context context) {
        File storageDir = getStorageDir(context, "tmp");
        storageDir.mkdirs();
        return storageDir;
    }

    public static boolean moveFile(String str, String str2) {
        boolean copyFile = copyFile(str, str2);
        // The source is deleted only after a successful copy. A failed delete is not reported, so
        // the source may remain.
        if (copyFile) {
            deleteFile(str);
        }
        return copyFile;
    }

    /**
     * Returns false when the source is missing or an IOException occurs. An existing destination
     * is overwritten. Data is copied in 4096-byte chunks.
     */
    public static boolean copyFile(String str, String str2) {
        File file = new File(str);
        if (!file.exists()) {
            return false;
        }
        try (InputStream fileInputStream = new FileInputStream(str);
             FileOutputStream fileOutputStream = new FileOutputStream(str2)) {
            byte[] bArr = new byte[4096];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
            }
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFile(String str) {
        try {
            // File.delete signals failure by returning false, and that result is ignored here.
            new File(str).delete();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only builds the path to warthog.log at the external storage root. Nothing is created or
     * checked.
     */
    public static File getWarthogLogFile() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Environment.getExternalStorageDirectory().toString());
        stringBuilder.append(File.separator);
        stringBuilder.append("warthog.log");
        return new File(stringBuilder.toString());
    }
}
