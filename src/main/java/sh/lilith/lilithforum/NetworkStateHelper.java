package sh.lilith.lilithforum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateHelper {
    public enum NetworkState {
        NONE("none"), WIFI("wifi"), MOBILE("mobile"), OTHER("other");

        public final String name;

        NetworkState(String name) {
            this.name = name;
        }

        public String describe() {
            return name;
        }
    }

    /**
     * The active network's kind. With connectedOnly, a network still connecting counts as none.
     */
    public static NetworkState getNetworkState(Context context, boolean connectedOnly) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || (connectedOnly ? !info.isConnected() : !info.isConnectedOrConnecting())) {
            return NetworkState.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkState.MOBILE;
            default:
                return NetworkState.OTHER;
        }
    }
}
