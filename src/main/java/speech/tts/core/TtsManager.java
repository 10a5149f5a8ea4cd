/*
 * Wraps one Android TextToSpeech engine in a lazily created singleton. The engine's progress
 * callbacks are reposted to the main looper and sent to the listener set by the latest speak call.
 * init must run before getInstance; later init calls do nothing.
 */
package speech.tts.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * The one text-to-speech engine of the app. getInstance throws IllegalStateException until init
 * has made it. Listener calls come on the UI thread.
 */
public class TtsManager {

    /**
     * A static field that is not synchronized: init and getInstance are expected on one thread.
     */
    private static TtsManager instance;

    private final TextToSpeech tts;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every speak, so progress from an earlier utterance reaches the newest listener.
     */
    private TtsListener listener;

    private TtsManager(Context context) {
        // The application context keeps an activity out of the singleton. The init callback
        // ignores its status, so a failed engine start shows up only as a failing speak.
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Progress callbacks arrive on an engine thread, and the post moves them to the
                // main thread. The null check runs there, when the posted task runs.
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onCompleted();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onError();
                    }
                });
            }
        });
    }

    public static void init(Context context, String packageName) {
        // Only the first call creates the engine; the context passed later is ignored.
        if (instance == null) {
            instance = new TtsManager(context);
        }
    }

    public static TtsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TtsManager.init has not been called");
        }
        return instance;
    }

    public void setLanguage(Locale locale) {
        tts.setLanguage(locale);
    }

    public void speak(String text, TtsListener listener) {
        this.listener = listener;
        // QUEUE_FLUSH drops anything still queued or speaking. The nanoTime string gives each
        // utterance a distinct id.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(System.nanoTime())) != TextToSpeech.SUCCESS) {
            // speak reports ERROR synchronously, and this post sends that error to the listener on
            // the main thread. The method reference evaluates listener at once, so listener must
            // be non-null.
            mainHandler.post(listener::onError);
        }
    }
}
