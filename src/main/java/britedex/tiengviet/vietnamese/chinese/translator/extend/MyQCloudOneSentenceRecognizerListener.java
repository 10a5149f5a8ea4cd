/*
 * Receives the recognizer's events: recording started, recording stopped, and the recognition
 * answer or failure.
 */
package britedex.tiengviet.vietnamese.chinese.translator.extend;

public interface MyQCloudOneSentenceRecognizerListener {

    void didStartRecord();

    void didStopRecord();

    /**
     * text is the raw answer body, or null with the exception when the request failed.
     */
    void recognizeResult(MyQCloudOneSentenceRecognizer recognizer, String text, Exception exception);
}
