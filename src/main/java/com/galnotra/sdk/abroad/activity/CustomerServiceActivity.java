/*
 * Loads the address from the url extra into the inherited web view with an empty, hidden title; -1
 * keeps the current orientation.
 */
package com.galnotra.sdk.abroad.activity;

import android.os.Bundle;

/**
 * The customer-service page ("url" extra) in the SDK's web view; back closes it.
 */
public class CustomerServiceActivity extends ProtocolBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView(this, -1);
        showWebView(getIntent().getStringExtra("url"), "");
    }
}
