/*
 * Receives utterance progress from TtsManager on the main thread.
 */
package speech.tts.core;

public interface TtsListener {
    void onStart();

    void onCompleted();

    void onError();
}
