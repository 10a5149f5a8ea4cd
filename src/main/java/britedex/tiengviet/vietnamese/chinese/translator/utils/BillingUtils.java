/*
 * Each public call builds a new BillingClient through connect and does its work only after setup
 * reports OK. querySub fetches owned subscriptions and stores VIP as true if any of them is in the
 * purchased state, false otherwise. billing fetches the details of one subscription id and
 * launches the purchase flow. Its purchase listener acknowledges each purchased item, then sets
 * VIP and runs the callback on the UI thread. The one-element arrays let the callbacks reach the
 * client that connect returns, because a lambda can capture only effectively final variables.
 */
package britedex.tiengviet.vietnamese.chinese.translator.utils;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

import m.xz.universal.utils.SpUtils;

/**
 * Subscriptions through the Play Billing library.
 */
public class BillingUtils {

    /**
     * onConnected runs only after a successful setup. Any other setup result, or a disconnect,
     * does nothing, so the caller's work is skipped.
     */
    private BillingClient connect(Activity activity, PurchasesUpdatedListener listener, Runnable onConnected) {
        BillingClient client = BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return client;
    }

    /**
     * Writes the VIP flag from whether the store holds a purchased subscription.
     */
    public void querySub(Activity activity) {
        // A holder that lets the lambdas use the client returned by connect.
        BillingClient[] client = new BillingClient[1];
        // Purchase updates are ignored here; only the query result matters.
        client[0] = connect(activity, (billingResult, purchases) -> {
        }, () -> client[0].queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            // On failure the stored VIP flag is left as it was.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            boolean vip = false;
            for (Purchase purchase : purchases) {
                // Pending or other states do not count. An empty list writes false, which clears
                // VIP.
                vip |= purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            }
            SpUtils.setVip(activity, vip);
        }));
    }

    /**
     * Buys the subscription skuId. A completed purchase is acknowledged, sets VIP and runs callback.
     */
    public void billing(Activity activity, String skuId, String showType, Runnable callback) {
        BillingClient[] client = new BillingClient[1];
        client[0] = connect(activity, (billingResult, purchases) -> {
            // A cancelled or failed flow, or a null list, does nothing.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                return;
            }
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped and not acknowledged.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                // Once acknowledgePurchase answers, VIP is set and callback runs on the UI thread,
                // once for each purchased item in the update.
                client[0].acknowledgePurchase(params, result -> activity.runOnUiThread(() -> {
                    SpUtils.setVip(activity, true);
                    callback.run();
                }));
            }
        }, () -> {
            // skuId is looked up as a subscription, not an in-app product.
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(skuId)).setType(BillingClient.SkuType.SUBS).build();
            client[0].querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                // An unknown id gives an empty list, and then no flow is launched.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    client[0].launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                }
            });
        });
    }
}
