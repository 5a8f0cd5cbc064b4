/*
 * Reports device facts as strings: platform, brand, model, whether the device is a phone or a
 * tablet, OS version, Android id and advertising id. Where a value may be missing, "" is returned
 * rather than null.
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfoUtils {
    public static String getSdkPlatform(Context context) {
        return "android";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    // "pad" on large and extra-large screens, else "phone".
    public static String getDeviceType(Context context) {
        // Masking screenLayout keeps only the size bits. LARGE and XLARGE compare above SMALL and
        // NORMAL, so >= LARGE covers both.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getOsVersion() {
        return AppUtils.getOsVersion();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null, which becomes "".
        return id == null ? "" : id;
    }

    /**
     * The advertising id from Google Play services' AdvertisingIdClient when the game ships it;
     * "" otherwise. Blocks, so call it off the main thread.
     */
    public static String getGoogleAid(Context context) {
        try {
            // Reflection lets this compile and run without the ads library present. Catching
            // Throwable turns a missing class, a NoClassDefFoundError or an exception wrapped in
            // InvocationTargetException into "".
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            return "";
        }
    }
}
