package com.galnotra.sdk.common.constant;

/**
 * Switches of the SDK's common features, each read under its ConfigConstants key.
 */
public enum CommonSwitchType {
    TYPE_HIDE_CANCEL_ACCOUNT(ConfigConstants.KEY_INFO_SDK_SWITCHER_CANCEL);

    private final String configKey;

    CommonSwitchType(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigKey() {
        return configKey;
    }
}
