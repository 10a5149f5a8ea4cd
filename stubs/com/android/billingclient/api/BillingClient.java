/*
 * Plain stand-in for the Play Billing library (not served by Maven Central; billing is not rebuilt).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects OK. The store knows no product and no purchase, and a purchase flow answers
 * USER_CANCELED, unless a test's own call adds a product, a purchase or lets purchases through.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    private static final Map<String, String> products = new HashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean purchasesGoThrough;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store offers this product at this price. */
    public static void addProductForTest(String sku, String price) {
        products.put(sku, price);
    }

    /** For tests only: the store holds a purchase of this product. */
    public static void addPurchaseForTest(String sku) {
        purchases.add(new Purchase(sku));
    }

    /** For tests only: a purchase flow ends in a purchase. */
    public static void setPurchasesGoThroughForTest(boolean value) {
        purchasesGoThrough = value;
    }

    /** For tests only: back to an empty store that answers unpaid. */
    public static void resetForTest() {
        products.clear();
        purchases.clear();
        purchasesGoThrough = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK here. The real client can report failures, such as billing being
        // unavailable.
        new Handler(Looper.getMainLooper()).post(() ->
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                details.add(new SkuDetails(sku, products.get(sku)));
            }
        }
        // Answers at once on the calling thread, while the real client calls back asynchronously.
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!purchasesGoThrough) {
            // No Play purchase screen opens; the listener hears the outcome before this method
            // returns.
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return new BillingResult(BillingResponseCode.USER_CANCELED);
        }
        Purchase purchase = new Purchase(params.skuDetails.getSku());
        purchases.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        // Always answers OK and ignores params.
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        // skuType is ignored, so every purchase held is returned.
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }
}
