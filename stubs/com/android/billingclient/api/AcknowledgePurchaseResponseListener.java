/*
 * Plain stand-in for the Play Billing library (not served by Maven Central; billing is not rebuilt).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
