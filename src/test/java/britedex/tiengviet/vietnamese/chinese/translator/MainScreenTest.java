/*
 * Drives MainActivity and SplashActivity under Robolectric with the BillingClient and
 * InterstitialAd doubles on the test classpath. Tests use the saved preferences to set up cases
 * and to check their effects. They cover the launch order, tab state across recreation, when the
 * splash ad and the VIP dialog appear, the drawer links, purchase handling, the interstitial
 * counter and double-back exit. Each test builds its own activities.
 */
package britedex.tiengviet.vietnamese.chinese.translator;

import static android.os.Looper.getMainLooper;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.click;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.fragment;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.voice.ui.TranslateFragment2;
import britedex.tiengviet.vietnamese.chinese.translator.activity.MainActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.SplashActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.WebViewActivity;
import britedex.tiengviet.vietnamese.chinese.translator.dialog.VipDialog;
import britedex.tiengviet.vietnamese.chinese.translator.fragment.TranslateFragment;
import m.xz.universal.utils.SpUtils;

/** Start, tabs, splash ad, drawer, VIP and billing, ads and exit, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The same application object the activities use, so SpUtils calls here read and write their
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The billing double keeps its products and purchase switches in static state, which would
        // otherwise carry into the next test.
        BillingClient.resetForTest();
        // The static show counter is reset for the same reason before each test.
        InterstitialAd.shownCount = 0;
    }

    private VipDialog vipDialog(MainActivity main) {
        // Idling first commits any pending fragment transaction, so a dialog that was just shown
        // or dismissed is found or missed correctly.
        shadowOf(getMainLooper()).idle();
        return (VipDialog) main.getSupportFragmentManager().findFragmentByTag("ExchangeIntegralDialog");
    }

    private boolean splashGoesStraightToMain() {
        // A splash that is already finishing right after setup has skipped the ad and gone
        // straight on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return splash.isFinishing();
    }

    @Test
    public void launchEndsOnTheTextTabAfterTheSplashAd() throws Exception {
        MainActivity main = AppRun.start().get();
        assertTrue(fragment(main, TranslateFragment.class).isVisible());
        assertFalse(fragment(main, TranslateFragment2.class).isVisible());
        // After a launch the splash-ad flag is set, so a second splash goes straight to the main
        // screen.
        assertTrue(SpUtils.isSplashAdSkipped(context));
        assertTrue(splashGoesStraightToMain());
    }

    @Test
    public void tabsSwitchBetweenTextAndVoiceAlsoAfterRecreation() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start();
        MainActivity main = controller.get();
        click(main, R.id.main_rb_second);
        // The count before recreation is checked against the count after it, so recreation must
        // not add a second copy of a tab fragment.
        int fragments = main.getSupportFragmentManager().getFragments().size();
        main = controller.recreate().get();
        assertEquals(fragments, main.getSupportFragmentManager().getFragments().size());
        assertFalse(fragment(main, TranslateFragment.class).isVisible());
        assertTrue(fragment(main, TranslateFragment2.class).isVisible());
        click(main, R.id.main_rb_first);
        assertTrue(fragment(main, TranslateFragment.class).isVisible());
        assertFalse(fragment(main, TranslateFragment2.class).isVisible());
    }

    @Test
    public void splashIgnoresBackAndIsSkippedForVipOrWhenDisabled() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The back key is not consumed and does not finish the splash while it runs.
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        // The shown flag is cleared first, so in the first case only the VIP flag can cause the
        // skip.
        SpUtils.setSplashAdShown(context, false);
        SpUtils.setVip(context, true);
        assertTrue(splashGoesStraightToMain());
        SpUtils.setVip(context, false);
        // Written directly because SpUtils has no setter for this key.
        context.getSharedPreferences("translator_settings", 0).edit().putBoolean("splash_ad_enabled", false).apply();
        assertTrue(splashGoesStraightToMain());
        // The disabled path skips without setting the shown flag.
        assertFalse(SpUtils.isSplashAdSkipped(context));
    }

    @Test
    public void splashRecreatedAfterItsAdOpensTheMainScreenOnce() {
        // Recreating the splash after setup must not make the delayed start happen twice.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A second recorded start would mean the recreated splash launched the main screen again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void drawerShowsVersionAndOpensLinksAndFeedback() throws Exception {
        MainActivity main = AppRun.start().get();
        click(main, R.id.iv_main_title_icon);
        // One simulated second lets the drawer animation post its frames.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = main.findViewById(R.id.main_drawlayout);
        // computeScroll moves the drawer to its settled position, since Robolectric draws no
        // frames.
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("v 1.0", text(main, R.id.tv_about_version));

        // Both legal links open WebViewActivity and pass the address in the web_url extra.
        click(main, R.id.tv_left_policy);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("https://docs.example/privacy-policy", policy.getStringExtra("web_url"));
        click(main, R.id.tv_left_teamsofservice);
        assertEquals("https://docs.example/terms-of-service", shadowOf(main).getNextStartedActivity().getStringExtra("web_url"));
        // Feedback builds a SENDTO mailto intent, the same shape MailUtils makes.
        click(main, R.id.tv_left_feedback);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@support.example", mail.getDataString());
    }

    @Test
    public void offlineModeIsSavedAndShownAgain() throws Exception {
        MainActivity main = AppRun.start().get();
        click(main, R.id.cbx_offline);
        assertTrue(SpUtils.isOfflineMode(context));
        // A fresh activity has to read the saved flag to show the box checked.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cbx_offline)).isChecked());
    }

    @Test
    public void vipDialogShowsOnTheFirstEntryOnlyAndNeverForSkipOrVip() throws Exception {
        // The first start shows the dialog and uses up the launch flag, so the next activity shows
        // none.
        assertNotNull(vipDialog(AppRun.start().get()));
        assertNull(vipDialog(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // The launch flag is set again, and the never-show flag alone keeps the dialog away.
        SpUtils.setLaunchFlag(context, true);
        SpUtils.setNeverShowVip(context, true);
        assertNull(vipDialog(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // Launch flag set and never-show cleared, so here VIP status alone keeps the dialog away.
        SpUtils.setLaunchFlag(context, true);
        SpUtils.setNeverShowVip(context, false);
        SpUtils.setVip(context, true);
        assertNull(vipDialog(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void vipIconOpensTheDialogWithThePriceOrHintsAVipUser() throws Exception {
        MainActivity main = AppRun.start().get();
        // The first-launch dialog is dismissed so the icon click is the only thing that opens one.
        vipDialog(main).dismiss();
        // The product's price from the billing double is expected in the vip_dialog_content_5
        // template.
        BillingClient.addProductForTest("vip_jidu", "US$9.99");
        click(main, R.id.iv_vip_logo);
        assertEquals(main.getString(R.string.vip_dialog_content_5, "US$9.99"),
                ((TextView) vipDialog(main).getView().findViewById(R.id.tv_price_desc)).getText().toString());

        // Once VIP, the icon shows the vip_user_hint toast and opens no dialog.
        SpUtils.setVip(context, true);
        vipDialog(main).dismiss();
        click(main, R.id.iv_vip_logo);
        assertEquals(main.getString(R.string.vip_user_hint), ShadowToast.getTextOfLatestToast());
        assertNull(vipDialog(main));
    }

    @Test
    public void vipDialogPriceTemplateFollowsTheVipType() throws Exception {
        MainActivity main = AppRun.start().get();
        vipDialog(main).dismiss();
        VipDialog monthly = new VipDialog();
        // VIP type 0 is expected to use the vip_dialog_content_4 template with the fixed price
        // below, not a store price.
        monthly.setVipValue(0, "test", true);
        monthly.show(main.getSupportFragmentManager());
        assertEquals(main.getString(R.string.vip_dialog_content_4, "US$4.5"),
                ((TextView) vipDialog(main).getView().findViewById(R.id.tv_price_desc)).getText().toString());
    }

    @Test
    public void purchaseSetsVipOnlyWhenTheStoreCompletesIt() throws Exception {
        BillingClient.addProductForTest("vip_jidu", "US$9.99");
        MainActivity main = AppRun.start().get();
        // By default the billing double does not complete purchases, so the dialog stays open and
        // VIP stays false.
        vipDialog(main).getView().findViewById(R.id.btn_vip_confirm).performClick();
        assertNotNull(vipDialog(main));
        assertFalse(SpUtils.isVip(context));

        // With purchases completing, the confirm closes the dialog and the VIP flag is written.
        BillingClient.setPurchasesGoThroughForTest(true);
        vipDialog(main).getView().findViewById(R.id.btn_vip_confirm).performClick();
        assertNull(vipDialog(main));
        assertTrue(SpUtils.isVip(context));
    }

    @Test
    public void startWritesVipFromTheStoresPurchases() throws Exception {
        // An existing store purchase of the product is expected to set VIP during start.
        BillingClient.addPurchaseForTest("vip_jidu");
        AppRun.start();
        assertTrue(SpUtils.isVip(context));
    }

    @Test
    public void everySecondTranslationShowsAnAdUntilAdsAreRemoved() throws Exception {
        MainActivity main = AppRun.start().get();
        ((TextView) main.findViewById(R.id.et_trans_input)).setText("xin chào");
        // Traced: pass 1 gives count 1 and no ad; pass 2 gives count 2 and one ad. From pass 3 VIP
        // is on, and the counter stays at 2 and the ad count at 1.
        for (int i = 1; i <= 4; i++) {
            if (i == 3) {
                SpUtils.setVip(context, true);
            }
            // Clicking the failed-translation view runs the translation again with the same input.
            click(main, R.id.ll_trans_failed);
            int translations = i;
            // Translation finishes off the main thread, so the counter is polled; Math.min expects
            // it to stop growing once ads are removed.
            AppRun.waitFor(() -> SpUtils.getTransNum(context) == Math.min(translations, 2));
            assertEquals(i < 2 ? 0 : 1, InterstitialAd.shownCount);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = AppRun.start().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms exceeds the 2000 ms window, so the next press only shows the hint again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // 1900 ms after that press is inside the window, so this press finishes the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
