/*
 * Small helpers for the Google pay flow: one picks a subscription offer by its cheapest pricing
 * phase, the others check lists for emptiness without failing on null.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.List;

public class GooglePayUtils {

    /**
     * The token of the offer with the lowest price in any of its pricing phases (a free trial
     * counts as 0); the first such offer on a tie; null for no offers.
     */
    public static String getLeastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> offerDetails) {
        String offerToken = null;
        long lowestPrice = Long.MAX_VALUE;
        if (offerDetails != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : offerDetails) {
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    // The strict less-than keeps the earlier offer on a tie. Example: offer A has
                    // phases 0 and 4990000, offer B one phase of 990000; A's 0 is lowest, so A's
                    // token is returned.
                    if (phase.getPriceAmountMicros() < lowestPrice) {
                        lowestPrice = phase.getPriceAmountMicros();
                        offerToken = offer.getOfferToken();
                    }
                }
            }
        }
        return offerToken;
    }

    public static boolean isNotEmpty(List<GoogleOrder> orders) {
        return orders != null && !orders.isEmpty();
    }

    public static boolean isPurchaseNotEmpty(List<Purchase> purchases) {
        return purchases != null && !purchases.isEmpty();
    }
}
