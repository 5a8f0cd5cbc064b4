/*
 * Uses the same intent rewrite as the change-password screen: "account" becomes "phone" and
 * FROM_TYPE becomes 3, both set before super.onCreate.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;

/**
 * Sets a first password of the current user's bound email ("account" extra): the
 * forget-password flow with FROM_TYPE 3.
 */
public class UILessSetPasswordsActivity extends UILessForgetPassActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("FROM_TYPE", 3).putExtra("phone", getIntent().getStringExtra("account"));
        super.onCreate(savedInstanceState);
    }
}
