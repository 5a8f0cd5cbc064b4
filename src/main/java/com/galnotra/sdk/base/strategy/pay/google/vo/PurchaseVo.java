/*
 * Maps the server's order list onto Java objects. Gson fills each PurchaseOrder's fields from the
 * snake_case names given by SerializedName, and the classes expose only getters.
 */
package com.galnotra.sdk.base.strategy.pay.google.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data part of the SDK server's Google pay replies (cmds 325 to 328), read with Gson:
 * {"orders": [{"order_id", "product_id", "product_type", "store_status", "confirm_status",
 * "micro_price"}]}. store_status 0 = unpaid, 1 = paid; confirm_status 0 = unconfirmed,
 * 1 = confirmed; micro_price is in micros.
 */
public class PurchaseVo {
    /**
     * Null when the reply has no orders key.
     */
    private List<PurchaseOrder> orders;

    public List<PurchaseOrder> getOrders() {
        return orders;
    }

    public static class PurchaseOrder {
        @SerializedName("order_id")
        private String orderId;
        @SerializedName("product_id")
        private String productId;
        @SerializedName("product_type")
        private String productType;
        /**
         * A missing key reads as 0, which counts as unpaid. A missing confirm_status likewise
         * reads as unconfirmed.
         */
        @SerializedName("store_status")
        private int storeStatus;
        @SerializedName("confirm_status")
        private int confirmStatus;
        /**
         * A missing micro_price reads as 0.
         */
        @SerializedName("micro_price")
        private long microPrice;

        public String getOrderId() {
            return orderId;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }

        public int getStoreStatus() {
            return storeStatus;
        }

        public int getConfirmStatus() {
            return confirmStatus;
        }

        public long getMicroPrice() {
            return microPrice;
        }
    }
}
