/*
 * Plain stand-in for the Google Mobile Ads SDK (not served by Maven Central; ads are not rebuilt).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty here, so no SDK start-up happens.
     */
    public static void initialize(Context context) {
    }
}
