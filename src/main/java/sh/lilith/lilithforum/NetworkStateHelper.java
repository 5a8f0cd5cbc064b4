/*
 * Classifies the active network as none, Wi-Fi, mobile or other from ConnectivityManager's
 * NetworkInfo. describe gives the lower-case name, such as "wifi".
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NetworkStateHelper {
    public enum NetworkState {
        NONE, WIFI, MOBILE, OTHER;

        public String describe() {
            // Locale.ROOT keeps the result stable under locales such as Turkish, where default
            // lower-casing would give a dotless i.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The active network's kind. With connectedOnly, a network still connecting counts as none.
     */
    public static NetworkState getNetworkState(Context context, boolean connectedOnly) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service or no active network also gives NONE. Example: a network still
        // connecting is NONE with connectedOnly true, but its own type with false.
        if (info == null || (connectedOnly ? !info.isConnected() : !info.isConnectedOrConnecting())) {
            return NetworkState.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkState.MOBILE;
            // Every other type, such as ethernet, maps to OTHER.
            default:
                return NetworkState.OTHER;
        }
    }
}
