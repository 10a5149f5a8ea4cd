/*
 * Drives the text-translation tab end to end under Robolectric, with MainActivity started afresh
 * by AppRun before each test. Text is entered by playing out the InputActivity round trip, and
 * each test then checks one part of the tab: the result view, the history list, the clipboard,
 * share and enlarge intents, text-to-speech, the rating prompt, or the request that TranslateUtils
 * sends. Translations read like "[zh] xin chào" because CloudStandIn echoes each line behind the
 * target language code, so every expected value can be written out in advance. Tests that set
 * baidu.translate.url change a JVM-wide system property, which keeps its value after the test that
 * set it.
 */
package britedex.tiengviet.vietnamese.chinese.translator;

import static android.os.Looper.getMainLooper;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.click;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.text;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import britedex.tiengviet.vietnamese.chinese.translator.activity.InputActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.LargeTransResultActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.MainActivity;
import britedex.tiengviet.vietnamese.chinese.translator.fragment.TranslateFragment;
import britedex.tiengviet.vietnamese.chinese.translator.trans.TranslateUtils;
import cloud.CloudStandIn;
import m.xz.universal.utils.SpUtils;

/** The text tab's jobs, through TranslateFragment as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class TextTranslateTest {

    /**
     * Rebuilt by setUp for every test, and every helper reads its views from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppRun.start().get();
    }

    /**
     * Enters text the way a user does: tapping the field starts InputActivity for a result,
     * carrying the current input as input_content. The confirmed text comes back through
     * receiveResult, because the test, not the framework, hands the started activity's result to
     * main.
     */
    private void type(String input) throws Exception {
        click(main, R.id.et_trans_input);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(text(main, R.id.et_trans_input), request.getStringExtra("input_content"));
        InputActivity inputActivity = Robolectric.buildActivity(InputActivity.class, request).setup().get();
        ((EditText) inputActivity.findViewById(R.id.et_input_content)).setText(input);
        click(inputActivity, R.id.btn_input_confirm);
        shadowOf(main).receiveResult(request, shadowOf(inputActivity).getResultCode(),
                shadowOf(inputActivity).getResultIntent());
        // The translation answers later, so this waits until the result ends with the input (for
        // "một" that is "[zh] một") or until the failure panel shows. Callers then check which of
        // the two happened.
        waitFor(() -> text(main, R.id.tv_trans_result).endsWith(input) || shown(R.id.ll_trans_failed));
    }

    private boolean shown(int id) {
        // isShown is false when the view or any of its parents is hidden, so it follows what the
        // user would actually see.
        return main.findViewById(id).isShown();
    }

    private RecyclerView history() {
        RecyclerView history = main.findViewById(R.id.recyclerview_history);
        // Measuring and laying out makes the RecyclerView bind its rows now, so getChildAt can
        // find them. The 1000 by 2000 pixel box fits the few rows these tests create.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        return history;
    }

    private String row(int position) {
        // Positions count visible rows from the top, and the newest entry sits at 0.
        return AppRun.visibleTexts(history().getChildAt(position));
    }

    private DialogFragment rateDialog() {
        // Null while the rating prompt is not showing. The prompt lives in TranslateFragment's
        // child fragment manager under this tag.
        return (DialogFragment) AppRun.fragment(main, TranslateFragment.class).getChildFragmentManager().findFragmentByTag("ExchangeIntegralDialog");
    }

    @Test
    public void typedTextIsTranslatedAndAFailureCanBeRetried() throws Exception {
        type("xin chào");
        assertEquals("[zh] xin chào", text(main, R.id.tv_trans_result));
        assertEquals(1, history().getAdapter().getItemCount());

        // Nothing listens on port 1 of the loopback address, so the connection is refused and this
        // translation ends on the failure panel.
        System.setProperty("baidu.translate.url", "http://127.0.0.1:1/");
        type("tạm biệt");
        assertTrue(shown(R.id.ll_trans_failed));
        // Points the address back at CloudStandIn's server so that the retry can succeed.
        CloudStandIn.start();
        // Tapping the failure panel retries the last input, tạm biệt, without asking for new text.
        click(main, R.id.ll_trans_failed);
        waitFor(() -> text(main, R.id.tv_trans_result).equals("[zh] tạm biệt"));
        assertTrue(!shown(R.id.ll_trans_failed));
    }

    @Test
    public void historyKeepsEachOriginTextOnce() throws Exception {
        type("một");
        // The same origin text entered twice still leaves a single history row.
        type("một");
        assertEquals(1, history().getAdapter().getItemCount());
        type("hai");
        assertEquals(2, history().getAdapter().getItemCount());
    }

    @Test
    public void pasteTranslatesTheClipboardAndIgnoresAnEmptyOne() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        click(main, R.id.iv_clip_input);
        // With nothing on the clipboard, paste does nothing: the input stays empty and the input
        // panel stays visible.
        assertEquals("", text(main, R.id.et_trans_input));
        assertTrue(shown(R.id.ll_content_input));

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "cảm ơn"));
        click(main, R.id.iv_clip_input);
        assertEquals("cảm ơn", text(main, R.id.et_trans_input));
        // A paste also starts a translation, without going through InputActivity.
        waitFor(() -> text(main, R.id.tv_trans_result).equals("[zh] cảm ơn"));
    }

    @Test
    public void swapTranslatesAgainTheOtherWay() throws Exception {
        type("xin chào");
        click(main, R.id.iv_main_trans_change);
        // Runs main-looper tasks posted up to one second ahead, so the swapped labels are in place
        // before they are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The two language labels trade places: first1_text4 becomes the origin and first1_text3
        // the target.
        assertEquals(main.getString(R.string.first1_text4), text(main, R.id.tv_title_sel_origin_lan));
        assertEquals(main.getString(R.string.first1_text3), text(main, R.id.tv_speech_result_lan));
        // After the swap, the current input is translated again, this time toward vie.
        waitFor(() -> text(main, R.id.tv_trans_result).equals("[vie] xin chào"));
    }

    @Test
    public void historyRowsRestoreSwapAndDelete() throws Exception {
        type("một");
        click(main, R.id.iv_main_trans_change);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> text(main, R.id.tv_trans_result).equals("[vie] một"));
        type("二");
        // 二 was translated from zh to vie, and its row comes first, so new entries go on top.
        assertTrue(row(0).startsWith("二\n[vie] 二"));

        // Row 1 is the entry for một. Tapping it restores its input, its zh result and the origin
        // it was made with (first1_text3), which undoes the swap. The stored result stays "[zh]
        // một" even though một was translated to vie again after the swap.
        history().getChildAt(1).performClick();
        assertEquals("một", text(main, R.id.et_trans_input));
        assertEquals("[zh] một", text(main, R.id.tv_trans_result));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.first1_text3), text(main, R.id.tv_title_sel_origin_lan));

        // A long press deletes the top row. idle runs the pending main-looper work so that the
        // removal reaches the adapter before the rows are counted.
        history().getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, history().getAdapter().getItemCount());
        assertTrue(row(0).startsWith("một"));
    }

    @Test
    public void resultCanBeCopiedSharedAndEnlarged() throws Exception {
        type("xin chào");
        click(main, R.id.iv_copy_result_content);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[zh] xin chào", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.tran_hint6), ShadowToast.getTextOfLatestToast());

        click(main, R.id.iv_share_result_content);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("[zh] xin chào", send.getStringExtra(Intent.EXTRA_TEXT));

        click(main, R.id.iv_fill_result_content);
        // The enlarge button only starts the activity; building LargeTransResultActivity from that
        // intent checks what the intent carries.
        LargeTransResultActivity large = Robolectric.buildActivity(LargeTransResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("[zh] xin chào", text(large, R.id.tv_large_result));
    }

    @Test
    public void speakersReadInTheLabelsLanguage() throws Exception {
        // Adds vi-VN and Locale.CHINA to the languages the shadow TextToSpeech offers, so both
        // speakers can switch to their language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("vi-VN"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        type("xin chào");
        click(main, R.id.ll_play_audio);
        AppRun.answerPermissions(main, true);
        // The first tap only asks for permission: granting it speaks nothing, and the user has to
        // tap again.
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        click(main, R.id.ll_play_audio);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("xin chào", tts.getLastSpokenText());
        // The origin speaker reads the input in Vietnamese, and every play adds one to the count
        // that SpUtils keeps.
        assertEquals(Locale.forLanguageTag("vi-VN"), tts.getCurrentLanguage());
        assertTrue(!shown(R.id.progressbar_play_audio));
        assertEquals(1, SpUtils.getPlayVoiceNum(main));

        click(main, R.id.ll_play_audio_result_parent);
        // The result speaker switches the same engine to Chinese.
        assertEquals("[zh] xin chào", tts.getLastSpokenText());
        assertEquals(Locale.CHINA, tts.getCurrentLanguage());
        assertEquals(2, SpUtils.getPlayVoiceNum(main));
    }

    @Test
    public void clearEmptiesInputAndResult() throws Exception {
        type("xin chào");
        click(main, R.id.iv_clear_content);
        assertEquals("", text(main, R.id.et_trans_input));
        assertEquals("", text(main, R.id.tv_trans_result));
        // Clearing goes back to the empty state: the input panel returns and the result tool row
        // is hidden.
        assertTrue(shown(R.id.ll_content_input));
        assertTrue(!shown(R.id.rl_content_tool));
    }

    @Test
    public void highRatingOpensTheStore() throws Exception {
        type("xin chào");
        // The prompt is already up after the first translation, so it can be found straight after
        // type.
        DialogFragment dialog = rateDialog();
        ((RatingBar) dialog.getView().findViewById(R.id.rate_star)).setRating(4);
        dialog.getView().findViewById(R.id.tv_rate_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        // Four stars open the store page for this package. The test reads the started intent from
        // the application's shadow, not from the activity's.
        assertEquals("market://details?id=britedex.tiengviet.vietnamese.chinese.translator",
                shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
        assertNull(rateDialog());
    }

    @Test
    public void lowRatingThanksAndThePromptShowsOnce() throws Exception {
        type("xin chào");
        DialogFragment dialog = rateDialog();
        ((RatingBar) dialog.getView().findViewById(R.id.rate_star)).setRating(3);
        dialog.getView().findViewById(R.id.tv_rate_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        // Three stars give a thank-you toast instead of opening the store.
        assertEquals(main.getString(R.string.rate_feedback), ShadowToast.getTextOfLatestToast());
        assertNull(rateDialog());
        type("tạm biệt");
        // Once the prompt has been answered, it does not come back on the next translation.
        assertNull(rateDialog());
    }

    @Test
    public void translateUtilsSignsTheRequestAndReportsAnErrorAnswer() throws Exception {
        List<String> bodies = new ArrayList<>();
        // AppRun.serve returns an address that gives this error answer and records each request
        // body in bodies.
        System.setProperty("baidu.translate.url", AppRun.serve(
                "{\"error_code\":\"54003\",\"error_msg\":\"Invalid Access Limit\"}", bodies, new ArrayList<>()));
        // A one-slot array lets the anonymous callback store the message, since the local variable
        // itself must stay effectively final.
        String[] error = new String[1];
        new TranslateUtils().translateText(main, "vie", "zh", "xin chào", new TranslateUtils.TranslateResponse() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        waitFor(() -> error[0] != null);
        // The error code and the error message reach onError joined by one space.
        assertEquals("54003 Invalid Access Limit", error[0]);
        Map<String, String> params = new HashMap<>();
        // The body is form-encoded: split on & and =, then percent-decode each value to get the
        // plain parameters back.
        for (String pair : bodies.get(0).split("&")) {
            params.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
        }
        assertEquals("xin chào", params.get("q"));
        // sign must be the MD5 of appid, q, salt and the key, joined in that order and encoded as
        // UTF-8.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((params.get("appid") + "xin chào" + params.get("salt")
                + "YOUR_SECRET_KEY").getBytes(StandardCharsets.UTF_8));
        // %032x prints the digest in lowercase hex padded to 32 digits, which keeps the leading
        // zeros a plain BigInteger would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), params.get("sign"));
    }
}
