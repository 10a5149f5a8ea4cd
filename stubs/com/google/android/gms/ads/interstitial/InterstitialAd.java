/*
 * Plain stand-in for the Google Mobile Ads SDK (not served by Maven Central; ads are not rebuilt).
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * A load fills at once; shownCount counts the ads shown, so that a run can see them.
 */
public class InterstitialAd {

    public static int shownCount;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    /**
     * Only counts; nothing appears on screen.
     */
    public void show(Activity activity) {
        shownCount++;
    }
}
