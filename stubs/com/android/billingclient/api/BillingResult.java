/*
 * Plain stand-in for the Play Billing library (not served by Maven Central; billing is not rebuilt).
 */
package com.android.billingclient.api;

/**
 * Holds only a response code, with no debug message.
 */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
