package com.galnotra.sdk.common.constant;

/**
 * Third-party pay types. 101, 1001 and 1002 are client-side types that the handlers translate to
 * the backend's pay_type.
 */
public enum PayType {
    TYPE_ALI(3),
    TYPE_WECHAT(4),
    TYPE_ALI_HUABEI(101),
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
