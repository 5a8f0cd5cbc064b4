/*
 * Hands out the six agreement document URLs, each read under its own setting key.
 */
package com.galnotra.sdk.compliance.useragreement;

import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;

/**
 * The agreement documents' URLs, from the app's settings lilith_sdk_protocol_*_url; an empty one
 * is not linked.
 */
public class UserAgreement {
    /**
     * Taken once when the object is made, so each UserAgreement reads the ConfigParams held at
     * that moment. The factory makes a new object on every request.
     */
    private final ConfigParams settings = SDKConfig.INSTANCE.getConfigParams();

    public String getTermUrl() {
        return settings.string("lilith_sdk_protocol_term_url");
    }

    public String getPrivacyUrl() {
        return settings.string("lilith_sdk_protocol_privacy_url");
    }

    public String getUserRuleUrl() {
        return settings.string("lilith_sdk_protocol_user_rule_url");
    }

    public String getPrivacyOutlineUrl() {
        return settings.string("lilith_sdk_protocol_privacy_outline_url");
    }

    public String getThirdShareInfoUrl() {
        return settings.string("lilith_sdk_protocol_third_share_info_url");
    }

    public String getChildSafetyUrl() {
        return settings.string("lilith_sdk_protocol_child_safety_url");
    }
}
