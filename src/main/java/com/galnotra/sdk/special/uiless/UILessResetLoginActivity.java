/*
 * Puts the current user's bound email into "phone" before the parent reads its intent, and leaves
 * FROM_TYPE as the caller sent it.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;

/**
 * Resets the password of the current user's bound email and logs in with it again: the
 * forget-password flow for that email.
 */
public class UILessResetLoginActivity extends UILessForgetPassActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        User user = UserManager.getInstance().getCurrentUser();
        // With no current user, the parent gets an empty string rather than null.
        getIntent().putExtra("phone", user == null ? "" : user.userInfo.getBindEmail());
        super.onCreate(savedInstanceState);
    }
}
