/*
 * Pairs each scan pay type with its client-side number, which getPayType returns.
 */
package com.galnotra.sdk.common.constant;

/**
 * Third-party pay types. 1001 and 1002 are client-side types that the handlers translate to the
 * backend's pay_type (3 and 4).
 */
public enum PayType {
    TYPE_ALI_SCAN(1001),
    TYPE_WECHAT_SCAN(1002);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
