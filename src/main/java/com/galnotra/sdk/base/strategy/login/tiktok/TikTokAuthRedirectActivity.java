/*
 * Has no UI. It forwards its launching Intent to any TikTokAuthResultObserver currently observing
 * and finishes at once; with none observing, the result is dropped.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened through the app's TikTok redirect URI (setting lilith_sdk_tiktok_redirect_uri; the app
 * gives this activity the intent filter for it): hands the authorization result to the observing
 * strategy and closes.
 */
public class TikTokAuthRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TikTokAuthResultObserver.dispatch(getIntent());
        finish();
    }
}
