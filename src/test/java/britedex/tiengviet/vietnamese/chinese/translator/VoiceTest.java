/*
 * Tests voice input in the text tab and the voice tab, with Robolectric's AudioRecord fed a
 * square-wave tone that is paced like a live 16 kHz microphone. speak plays the whole hold-to-talk
 * gesture on the "speech" dialog: it grants the microphone permission, presses, waits 300 ms and
 * releases. CloudStandIn answers the recognition request with a description of the audio it got,
 * such as "300 ms of audio, peak 50%", which is then translated as "[zh] …" or "[vie] …". Other
 * tests use AppRun.serve to record the recognition request, checking its body and signature
 * headers, or to make it fail, checking that failures reach the recognizer's listener.
 */
package britedex.tiengviet.vietnamese.chinese.translator;

import static android.os.Looper.getMainLooper;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.answerPermissions;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.click;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.fragment;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.text;
import static britedex.tiengviet.vietnamese.chinese.translator.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import app.voice.ui.TranslateFragment2;
import britedex.tiengviet.vietnamese.chinese.translator.activity.MainActivity;
import britedex.tiengviet.vietnamese.chinese.translator.extend.MyQCloudOneSentenceRecognizer;
import britedex.tiengviet.vietnamese.chinese.translator.extend.MyQCloudOneSentenceRecognizerListener;
import britedex.tiengviet.vietnamese.chinese.translator.fragment.TranslateFragment;

/** Voice input in the text tab and the voice tab, with a microphone that hears a tone. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * Kept so that the voice-tab test can recreate the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each read fills 16-bit little-endian samples with a square wave: ten samples at +16384
        // (high byte 0x40), then ten at -16384 (high byte 0xC0). CloudStandIn therefore reports a
        // peak of 16384 × 100 / 32768 = 50%.
        ShadowAudioRecord.AudioRecordSource tone = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // i + 1 < size keeps each byte pair inside the request; for an odd size, the last
                // byte is left as it was.
                for (int i = 0; i + 1 < size; i += 2) {
                    data[offset + i] = 0;
                    data[offset + i + 1] = (byte) (i % 40 < 20 ? 0x40 : 0xC0);
                }
                try {
                    // 16 kHz times 2 bytes per sample is 32 bytes a millisecond, so sleeping
                    // size/32 ms paces the reads like a live microphone: 3200 bytes take 100 ms.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Every read reports that the full size was filled.
                return size;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> tone);
        controller = AppRun.start();
        main = controller.get();
    }

    /**
     * Plays a hold-to-talk press on the speech dialog that host opened. It grants the pending
     * permission, checks that the title turns from the prompt text into the listening text on
     * touch down, holds for 300 ms (about 9600 bytes of audio), then releases.
     */
    private DialogFragment speak(Fragment host, String title) throws Exception {
        answerPermissions(main, true);
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("speech");
        View button = dialog.getView().findViewById(R.id.rl_start_speed);
        TextView titleView = dialog.getView().findViewById(R.id.tv_speech_dialog_title);
        assertEquals(main.getString(R.string.speechdialog_text2, title), titleView.getText().toString());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(main.getString(R.string.speechdialog_text1, title), titleView.getText().toString());
        Thread.sleep(300);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return dialog;
    }

    @Test
    public void spokenTextGoesToTheInputAndIsTranslated() throws Exception {
        click(main, R.id.iv_audio_input);
        // Denying the microphone permission shows the second_hint2 toast.
        answerPermissions(main, false);
        assertEquals(main.getString(R.string.second_hint2), ShadowToast.getTextOfLatestToast());

        click(main, R.id.iv_audio_input);
        DialogFragment dialog = speak(fragment(main, TranslateFragment.class), main.getString(R.string.first1_text3));
        waitFor(() -> text(main, R.id.tv_trans_result).startsWith("[zh] "));
        // The recognised text is CloudStandIn's audio description, and its millisecond figure
        // changes with how long the press really lasted.
        assertTrue(text(main, R.id.et_trans_input).matches("\\d+ ms of audio, peak 50%"));
        // The dialog is dismissed once the result arrives.
        assertNull(dialog.getDialog());
    }

    @Test
    public void voiceTabListsEachSentenceWithItsTranslationAcrossRecreation() throws Exception {
        // Switches to the voice tab. btn_speak_zh records Chinese, so the dialog title names
        // first1_text4 and the translation in the row goes to vie.
        click(main, R.id.main_rb_second);
        click(main, R.id.btn_speak_zh);
        speak(fragment(main, TranslateFragment2.class), main.getString(R.string.first1_text4));
        RecyclerView list = main.findViewById(R.id.recyclerview_asr);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Lays out the list so its rows exist for visibleTexts; each row shows the sentence and
        // then its translation.
        list.layout(0, 0, 1000, 1000);
        assertTrue(AppRun.visibleTexts(list).matches("\\d+ ms of audio, peak 50%\n\\[vie] \\d+ ms of audio, peak 50%\n"));

        // Recreation builds a new activity, and its list still holds the one sentence.
        controller.recreate();
        RecyclerView restored = controller.get().findViewById(R.id.recyclerview_asr);
        assertEquals(1, restored.getAdapter().getItemCount());
    }

    @Test
    public void recognizerSendsASignedRequestWithTheEngineOfTheOriginLanguage() throws Exception {
        List<String> bodies = new ArrayList<>();
        List<Headers> headers = new ArrayList<>();
        // This address answers every request with "ok" and records its body and headers.
        System.setProperty("tencent.asr.url", AppRun.serve("{\"Response\":{\"Result\":\"ok\"}}", bodies, headers));
        click(main, R.id.iv_audio_input);
        speak(fragment(main, TranslateFragment.class), main.getString(R.string.first1_text3));
        waitFor(() -> text(main, R.id.et_trans_input).equals("ok"));
        // The swap makes the second recording come from the other language.
        click(main, R.id.iv_main_trans_change);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(main, R.id.iv_audio_input);
        speak(fragment(main, TranslateFragment.class), main.getString(R.string.first1_text4));
        waitFor(() -> bodies.size() == 2);

        JsonObject body = JsonParser.parseString(bodies.get(0)).getAsJsonObject();
        // With first1_text3 as the origin the engine is 16k_en; after the swap, with first1_text4
        // as the origin, it is 16k_zh.
        assertEquals("16k_en", body.get("EngSerViceType").getAsString());
        assertTrue(bodies.get(1).contains("\"EngSerViceType\":\"16k_zh\""));
        // Numbers are taken as JsonElement text; VoiceFormat is read with getAsString so that its
        // quotes are dropped.
        assertEquals("0 0 0 1 1 pcm", body.get("FilterDirty") + " " + body.get("FilterModal") + " "
                + body.get("FilterPunc") + " " + body.get("ConvertNumMode") + " " + body.get("SourceType") + " "
                + body.get("VoiceFormat").getAsString());
        int length = Base64.getDecoder().decode(body.get("Data").getAsString()).length;
        // More than 3200 bytes means more than 100 ms of 16 kHz 16-bit audio from the 300 ms
        // press.
        assertTrue(length > 3200);
        // DataLen counts the decoded bytes, not the length of the Base64 text.
        assertEquals(length, body.get("DataLen").getAsInt());
        assertEquals("SentenceRecognition", headers.get(0).getFirst("X-TC-Action"));
        assertEquals("2019-06-14", headers.get(0).getFirst("X-TC-Version"));
        // The credential scope is the secret id, a date, asr and tc3_request, and the signature is
        // 64 lowercase hex digits, the length of a SHA-256 value.
        assertTrue(headers.get(0).getFirst("Authorization").matches("TC3-HMAC-SHA256 "
                + "Credential=YOUR_SECRET_ID/\\d{4}-\\d\\d-\\d\\d/asr/tc3_request, "
                + "SignedHeaders=content-type;host, Signature=[0-9a-f]{64}"));
    }

    @Test
    public void errorAnswerOrDeadAddressReachesTheListenerAsAnException() throws Exception {
        String errorAnswer = AppRun.serve("{\"Response\":{\"Error\":{\"Code\":\"AuthFailure\"}}}",
                new ArrayList<>(), new ArrayList<>());
        // An error answer and a refused connection must end in the same way: the listener gets
        // null text and an exception.
        for (String url : new String[]{errorAnswer, "http://127.0.0.1:1"}) {
            System.setProperty("tencent.asr.url", url);
            // Slot 0 holds the text and slot 1 the exception, both set by the callback.
            Object[] result = new Object[2];
            MyQCloudOneSentenceRecognizer recognizer = new MyQCloudOneSentenceRecognizer(main, "id", "sid", "key");
            recognizer.setCallback(new MyQCloudOneSentenceRecognizerListener() {
                @Override
                public void didStartRecord() {
                }

                @Override
                public void didStopRecord() {
                }

                @Override
                public void recognizeResult(MyQCloudOneSentenceRecognizer r, String text, Exception exception) {
                    result[0] = text;
                    result[1] = exception;
                }
            });
            recognizer.setDefaultParams(0, 0, 0, 1, "16k_en");
            // Recording stops straight after it starts; the test checks only how the request ends.
            recognizer.recognizeWithRecorder();
            recognizer.stopRecognizeWithRecorder();
            // The callback arrives later, so the test waits on the exception slot and then checks
            // that the text stayed null.
            waitFor(() -> result[1] != null);
            assertNull(result[0]);
        }
    }
}
