package com.galnotra.sdk.common.constant;

import android.content.Context;

/**
 * Broadcast actions and SharedPreferences names and keys of the SDK.
 */
public interface Constants {

    class BroadcastConstants {
        /**
         * Action of the broadcasts the SDK sends to its own receivers (extra "type" tells them apart).
         */
        public static String getRequiredAction(Context context) {
            return context.getPackageName() + ".lilith.sdk.required";
        }

        /**
         * Action of the broadcasts meant for receivers outside the SDK (the game).
         */
        public static String getRequiredOutsideAction(Context context) {
            return context.getPackageName() + ".lilith.sdk.required.outside";
        }
    }

    interface SPConstants {
        String SP_NAME_SDK = "lilith_sdk_sp";
        String SP_NAME_LAST_ACCOUNT = "lilith_sdk_last_account";
        String SP_NAME_PRIVACY_TAG = "com.galnotra.lilithsdk.privacy_tag";
        String SP_NAME_VERSION_NOTIFY = "lilith.sdk.version_notify";
        String SP_KEY_IS_SHOWED_PROTOCOL = "IS_SHOWED_PROTOCOL";
        String SP_KEY_EULA_VERSION = "eula_version";
        String SP_KEY_LOCAL_VERSION_TAG = "IS_SHOWED_PROTOCOL_TAG";
        String SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG = "IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG";
    }
}
