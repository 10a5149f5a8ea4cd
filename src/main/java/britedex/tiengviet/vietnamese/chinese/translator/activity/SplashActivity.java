/*
 * Splash screen that either goes straight to MainActivity or first shows a full-screen app-open
 * ad. The ad is skipped when it is marked skipped, when the user is VIP, or when splash ads are
 * disabled. Otherwise a 5000 ms timeout message races the ad load, and whichever finishes first
 * leads to skipToMainActivity. onDestroy clears and nulls the handler, which is how late ad
 * callbacks learn the screen is gone.
 */
package britedex.tiengviet.vietnamese.chinese.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.gyf.immersionbar.ImmersionBar;

import m.xz.universal.utils.SpUtils;

import britedex.tiengviet.vietnamese.chinese.translator.R;

/**
 * 开屏页加载界面
 */
public class SplashActivity extends AppCompatActivity {

    private MyHandler splashHandler;

    /**
     * 初始化广告
     */
    private void initAd() {
        // Loads a portrait app-open ad whose unit id comes from a string resource. Example: if the
        // load finishes at 3 s, the timeout is cancelled and the ad shows. At 6 s, the timeout has
        // already finished the activity and the ad is dropped.
        AppOpenAd.load(getApplicationContext(), getString(R.string.splash_ad), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        //do something when open app ad load fail
                        if (null == splashHandler || isFinishing()) {
                            return;
                        }

                        // Cancelling the pending timeout prevents a second launch of MainActivity
                        // when the handler fires later.
                        splashHandler.removeMessages(1);
                        skipToMainActivity();
                    }

                    @Override
                    public void onAdLoaded(@NonNull final AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        //do someting when open app ad load success, the Handler can remove message
                        // An ad that comes after the timeout has opened the main screen is not shown.
                        if (null == splashHandler || isFinishing()) {
                            return;
                        }
                        // Removing message 1 stops the 5 s timeout from leaving while the ad is on
                        // screen.
                        splashHandler.removeMessages(1);

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Called when fullscreen content is dismissed.
                                if (null != splashHandler) {
                                    // Leaving happens 200 ms after the ad closes. If the activity
                                    // is gone by then, onDestroy has removed it and nothing runs.
                                    splashHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            skipToMainActivity();
                                        }
                                    }, 200);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                                // This path calls skipToMainActivity directly, without checking
                                // the handler.
                                super.onAdFailedToShowFullScreenContent(adError);
                                // Called when fullscreen content failed to show.
                                skipToMainActivity();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Called when fullscreen content is shown.
                                SpUtils.setSplashAdShown(getApplicationContext(), true);
                            }
                        });
                        ad.show(SplashActivity.this);
                    }
                });
    }

    /**
     * Created in onCreate on the main thread, so its no-looper constructor binds it to the main
     * looper. Only what == 1, the timeout, is acted on.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                skipToMainActivity();
            }
        }
    }

    /**
     * Launches MainActivity with no transition animation and finishes the splash, so back cannot
     * return to it.
     */
    private void skipToMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this).transparentStatusBar().init();

        // no need show ad
        if (SpUtils.isSplashAdSkipped(getApplicationContext()) || SpUtils.isVip(getApplicationContext())
                || !SpUtils.isSplashAdEnabled(getApplicationContext())) {
            skipToMainActivity();
            return;
        }

        splashHandler = new MyHandler();
        // Without this 5000 ms fallback, a load that never calls back would leave the user on the
        // splash screen.
        splashHandler.sendEmptyMessageDelayed(1, 5000);

        initAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != splashHandler) {
            // Passing null removes every pending message and runnable, including the timeout and
            // the 200 ms post-ad launch.
            splashHandler.removeCallbacksAndMessages(null);
        }
        splashHandler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is reported as unhandled without reaching super.onKeyDown. Other keys
            // keep their default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
