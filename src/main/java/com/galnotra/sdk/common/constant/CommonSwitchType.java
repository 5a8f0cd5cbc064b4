/*
 * Names the switchable common features; the only switch is the one that hides account
 * cancellation.
 */
package com.galnotra.sdk.common.constant;

/**
 * Switches of the SDK's common features.
 */
public enum CommonSwitchType {
    TYPE_HIDE_CANCEL_ACCOUNT
}
