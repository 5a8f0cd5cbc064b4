/*
 * Two answers; setAgreementStatus treats anything but ACCEPTED as a refusal.
 */
package com.galnotra.sdk.compliance.useragreement;

/**
 * The user's answer on the agreement screen.
 */
public enum UserAgreementStatus {
    ACCEPTED,
    NOT_ACCEPTED
}
