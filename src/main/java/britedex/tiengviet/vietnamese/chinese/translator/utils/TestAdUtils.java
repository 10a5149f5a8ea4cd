/*
 * A single shared instance initialises the Mobile Ads SDK. On request it loads one interstitial
 * and shows it straight from the load callback. A failed load runs no code here, so nothing is
 * shown.
 */
package britedex.tiengviet.vietnamese.chinese.translator.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Interstitial ads through the Google Mobile Ads SDK.
 */
public class TestAdUtils {

    /**
     * The ad unit id passed to every load.
     */
    private static final String INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Created eagerly; the class holds no other state.
     */
    private static final TestAdUtils INSTANCE = new TestAdUtils();

    public static TestAdUtils getInstance() {
        return INSTANCE;
    }

    public void initAd(Activity activity) {
        MobileAds.initialize(activity);
    }

    /**
     * Loads an interstitial and shows it once it has loaded.
     */
    public void loadAd(Activity activity) {
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Shown over the activity given to loadAd. Every call loads and shows a
                        // new ad.
                        ad.show(activity);
                    }
                });
    }
}
