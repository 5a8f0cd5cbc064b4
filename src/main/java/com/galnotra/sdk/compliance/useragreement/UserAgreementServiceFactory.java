/*
 * One shared instance that hands out UserAgreement objects and records the user's answer to the
 * agreement.
 */
package com.galnotra.sdk.compliance.useragreement;

import android.content.Context;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil;

/**
 * The agreement service: its documents, and the user's answer, kept by ProtocolUtil and broadcast
 * (29 accepted, 23 not accepted).
 */
public class UserAgreementServiceFactory {
    private static final UserAgreementServiceFactory INSTANCE = new UserAgreementServiceFactory();

    public static UserAgreementServiceFactory getInstance() {
        return INSTANCE;
    }

    /** Null until the SDK has its context. */
    public UserAgreement getUserAgreement() {
        return SDKConfig.INSTANCE.getContext() == null ? null : new UserAgreement();
    }

    public void setAgreementStatus(Context context, UserAgreementStatus status) {
        // Any status other than ACCEPTED counts as a refusal, and null does too.
        boolean accepted = status == UserAgreementStatus.ACCEPTED;
        // The answer is stored before either broadcast is sent, so it is in place whichever
        // broadcast goes out.
        ProtocolUtil.putTag(context, accepted);
        if (accepted) {
            ProtocolUtil.sendUserConfirmBroadcast(context);
        } else {
            ProtocolUtil.sendUserNoAgreeBroadcast(context);
        }
    }
}
