/*
 * Builds the string maps posted to the payment backend for Google Play purchases and copies the
 * backend's replies back onto local GoogleOrder objects. Each request builder starts from
 * wrapPayRequestCommonParams, which lays fixed payment fields over the shared network wrapper's
 * parameters. It then adds order fields either flat or as one JSON array string under the data
 * key. The update methods work in the other direction: they match backend PurchaseOrder entries to
 * local orders by product id and change those orders in place, so callers see the new status,
 * type, order id or price on the same objects they passed in.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.List;
import java.util.Map;

public class GoogleRequestUtils {
    /**
     * 获取 lilith订单的参数
     */
    public static Map<String, String> getGetLilithOrderIdCommonParams(GoogleOrder googleOrder) {
        // The common params are built even for a null order, so a null argument yields only the
        // shared fields.
        Map<String, String> commonParams = wrapPayRequestCommonParams(null);
        if (googleOrder != null) {
            commonParams.put("context", googleOrder.getExt());
            commonParams.put("product_type", googleOrder.getProductType());
            commonParams.put("product_id", googleOrder.getProductId());
            // An empty or null description or title is replaced by a single space, so body and
            // subject always carry a non-empty value.
            commonParams.put("body", TextUtils.isEmpty(googleOrder.getDescription()) ? " " : googleOrder.getDescription());
            commonParams.put("subject", TextUtils.isEmpty(googleOrder.getTitle()) ? " " : googleOrder.getTitle());
            // A product type value of 2 sends an empty currency and no total_fee or exponent; any
            // other value reads the price from the disposable goods, which must then be non-null.
            if (googleOrder.getProductTypeValue() == 2) {
                commonParams.put("currency", "");
            } else {
                DisposableGoods disposableGoods = googleOrder.getDisposableGoods();
                String currencyCode = disposableGoods.getPriceCurrencyCode();
                // The fee is sent as the raw micros integer together with a fixed exponent of 6,
                // so 1990000 with exponent 6 stands for 1.99 in the given currency.
                commonParams.put("total_fee", String.valueOf(disposableGoods.getPriceAmountMicros()));
                commonParams.put("currency", currencyCode);
                commonParams.put("exponent", "6");
            }
            // notify_area is added only when set, so the key is absent rather than empty
            // otherwise.
            if (!TextUtils.isEmpty(googleOrder.getNotifyArea())) {
                commonParams.put("notify_area", googleOrder.getNotifyArea());
            }
        }
        return commonParams;
    }

    /**
     * 获取 类型 区分
     */
    public static Map<String, String> getGetLilithPurchaseTypeCommonParams(List<GoogleOrder> purchases) {
        // Each order becomes one JSON object, and the whole list is sent as a single JSON array
        // string in data; a null or empty list sends only the common fields.
        Map<String, String> commonParams = wrapPayRequestCommonParams(null);
        if (purchases != null && !purchases.isEmpty()) {
            JsonObject purchaseOrder;
            JsonArray array = new JsonArray();
            for (GoogleOrder googleOrder : purchases) {
                purchaseOrder = new JsonObject();
                purchaseOrder.addProperty("product_id", googleOrder.getProductId());
                purchaseOrder.addProperty("sign_data", googleOrder.getSignData());
                purchaseOrder.addProperty("sign", googleOrder.getSign());
                purchaseOrder.addProperty("product_type", googleOrder.getProductType());
                purchaseOrder.addProperty("plat_serial", googleOrder.getGoogleOrderId());
                // Price fields are added only for inapp products that carry disposable goods, and
                // contentEquals needs getProductType to be non-null.
                if (googleOrder.getProductType().contentEquals("inapp")) {
                    final DisposableGoods disposableGoods = googleOrder.getDisposableGoods();
                    if (disposableGoods != null) {
                        purchaseOrder.addProperty("total_fee", disposableGoods.getPriceAmountMicros());
                        purchaseOrder.addProperty("currency", disposableGoods.getPriceCurrencyCode());
                    }
                }
                array.add(purchaseOrder);
            }
            commonParams.put("data", array.toString());
        }
        return commonParams;
    }

    /**
     * 订单确认 上送参数
     */
    public static Map<String, String> getSendPurchaseConfirmParams(List<GoogleOrder> purchases) {
        // Same layout as the type request, but each entry carries the backend order id instead of
        // product id and price, and emptiness is judged by GooglePayUtils.isNotEmpty.
        Map<String, String> commonParams = wrapPayRequestCommonParams(null);
        if (GooglePayUtils.isNotEmpty(purchases)) {
            JsonObject purchaseOrder;
            JsonArray array = new JsonArray();
            for (GoogleOrder googleOrder : purchases) {
                purchaseOrder = new JsonObject();
                purchaseOrder.addProperty("sign_data", googleOrder.getSignData());
                purchaseOrder.addProperty("sign", googleOrder.getSign());
                purchaseOrder.addProperty("product_type", googleOrder.getProductType());
                purchaseOrder.addProperty("order_id", googleOrder.getLilithOrderId());
                purchaseOrder.addProperty("plat_serial", googleOrder.getGoogleOrderId());
                array.add(purchaseOrder);
            }
            commonParams.put("data", array.toString());
        }
        return commonParams;
    }


    /**
     * Builds one data entry per Play Billing Purchase, taking the signed JSON and signature from
     * each purchase but the product type, backend order id and Google order id from the single
     * googleOrderBean, so all entries share those three values; googleOrderBean must be non-null
     * whenever the list is non-empty.
     */
    public static Map<String, String> getSendPayPurchaseParams(List<Purchase> purchaseList,
                                                               GoogleOrder googleOrderBean) {
        Map<String, String> commonParams = wrapPayRequestCommonParams(null);
        if (GooglePayUtils.isPurchaseNotEmpty(purchaseList)) {
            JsonObject purchaseOrder;
            JsonArray array = new JsonArray();
            for (Purchase item : purchaseList) {
                purchaseOrder = new JsonObject();
                purchaseOrder.addProperty("sign_data", item.getOriginalJson());
                purchaseOrder.addProperty("sign", item.getSignature());
                purchaseOrder.addProperty("product_type", googleOrderBean.getProductType());
                purchaseOrder.addProperty("order_id", googleOrderBean.getLilithOrderId());
                purchaseOrder.addProperty("plat_serial", googleOrderBean.getGoogleOrderId());
                array.add(purchaseOrder);
            }
            commonParams.put("data", array.toString());
        }
        return commonParams;
    }


    /**
     * wrap 公共参数
     */
    public static Map<String, String> wrapPayRequestCommonParams(Map<String, String> params) {
        // Starts from whatever the shared HTTPS wrapper returns for the given params (every call
        // in this class passes null) and then overwrites the fixed payment keys, so these values
        // win over any same-named keys the wrapper set.
        Map<String, String> newParams = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(params);
        newParams.put("is_test", "release");
        newParams.put("idfa", "");
        // is_simulator is sent as the string true or false from the device check.
        newParams.put("is_simulator", String.valueOf(DeviceUtils.isEmulatorByDeviceCheck()));
        newParams.put("plat_type", "1");
        newParams.put("pay_type", "2");
        return newParams;
    }

    /**
     * 刷新google订单
     * 向list赋值
     */
    public static void updateGoogleOrdersStatus(List<PurchaseVo.PurchaseOrder> purchaseVos, List<GoogleOrder> googleOrders) {
        // For each backend entry, every local order with the same product id gets that entry's
        // store status; an entry with an empty product id updates nothing, and when several
        // entries share a product id the last one wins. Local orders need a non-null product id
        // for the comparison.
        for (PurchaseVo.PurchaseOrder purchaseVo : purchaseVos) {
            int lilithOrderStatus = purchaseVo.getStoreStatus();
            String googleProtId = purchaseVo.getProductId();
            if (googleOrders != null) {
                for (GoogleOrder googleOrder : googleOrders) {
                    if (!TextUtils.isEmpty(googleProtId) && googleOrder.getProductId().contentEquals(googleProtId)) {
                        googleOrder.setLilithOrderStatus(lilithOrderStatus);
                    }
                }
            }
        }
    }

    /**
     * 刷新google订单
     */
    public static void updateBuyOrdersStatus(PurchaseVo.PurchaseOrder PurchaseOrder, GoogleOrder global_order) {

        // Copies the store status and the entry's micro price onto one order: product type value 1
        // updates the disposable goods, any other value the subscription goods, and a missing
        // goods object is skipped. PurchaseOrder must be non-null whenever global_order is.
        if (global_order != null) {
            //刷新全局订单状态
            global_order.setLilithOrderStatus(PurchaseOrder.getStoreStatus());
            if (global_order.getProductTypeValue() == 1) {
                DisposableGoods disposableGoods = global_order.getDisposableGoods();
                if (disposableGoods != null) {
                    disposableGoods.setPrice(PurchaseOrder.getMicroPrice());
                }
            } else {
                SubPurchasedGoods subPurchasedGoods = global_order.getSubPurchaseGoods();
                if (subPurchasedGoods != null) {
                    subPurchasedGoods.setPrice(PurchaseOrder.getMicroPrice());
                }
            }
        }
    }

    /**
     * 刷新google订单
     * 向list赋值
     */
    public static void updateGoogleOrders(List<PurchaseVo.PurchaseOrder> purchaseVos, List<GoogleOrder> googleOrders,
                                          int lilithStatusSerialNum) {
        // Uses the same product-id matching as updateGoogleOrdersStatus, but lilithStatusSerialNum
        // picks the status field: 328 takes the confirm status, 327 the store status, and any
        // other value writes -1.
        if (googleOrders != null) {
            for (PurchaseVo.PurchaseOrder purchaseVo : purchaseVos) {
                String googleProtId = purchaseVo.getProductId();
                String googleProtType = purchaseVo.getProductType();
                String lilithOrderId = purchaseVo.getOrderId();
                for (GoogleOrder googleOrder : googleOrders) {
                    if (!TextUtils.isEmpty(googleProtId) && googleOrder.getProductId().contentEquals(googleProtId)) {
                        int status = -1;
                        if (lilithStatusSerialNum == 328) {
                            status = purchaseVo.getConfirmStatus();
                        }
                        if (lilithStatusSerialNum == 327) {
                            status = purchaseVo.getStoreStatus();
                        }
                        googleOrder.setLilithOrderStatus(status);
                        // Type and backend order id are overwritten only by non-empty values, so
                        // an entry that lacks them keeps the local ones.
                        if (!TextUtils.isEmpty(googleProtType)) {
                            googleOrder.setProductType(googleProtType);
                        }
                        if (!TextUtils.isEmpty(lilithOrderId)) {
                            googleOrder.setLilithOrderId(lilithOrderId);
                        }
                    }
                }
            }
        }
    }
}
