/*
 * Builds broadcast actions from the app's package name and names the SharedPreferences files.
 * Because of the package prefix, two apps carrying the SDK never share an action.
 */
package com.galnotra.sdk.common.constant;

import android.content.Context;

/**
 * Broadcast actions and SharedPreferences names of the SDK.
 */
public interface Constants {

    class BroadcastConstants {
        /**
         * Action of the broadcasts the SDK sends to its own receivers (extra "type" tells them apart).
         */
        public static String getRequiredAction(Context context) {
            // Example: an app with package com.example.game gets
            // com.example.game.lilith.sdk.required.
            return context.getPackageName() + ".lilith.sdk.required";
        }

        /**
         * Action of the broadcasts meant for receivers outside the SDK (the game).
         */
        public static String getRequiredOutsideAction(Context context) {
            // The outside suffix keeps broadcasts for the game apart from the SDK's own.
            return context.getPackageName() + ".lilith.sdk.required.outside";
        }
    }

    interface SPConstants {
        String SP_NAME_SDK = "lilith_sdk_sp";
        String SP_NAME_LAST_ACCOUNT = "lilith_sdk_last_account";
    }
}
