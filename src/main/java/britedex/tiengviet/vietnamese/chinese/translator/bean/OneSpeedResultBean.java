/*
 * Wraps the result of one sentence-recognition request, with a single Response object holding a
 * request id, audio length, recognized text, word count and word list. SpeechDialog fills it with
 * Gson from the recognizer's JSON text and reads only Response.Result. Gson matches JSON keys to
 * field names by default, so the capitalized names here have to stay exactly as they are.
 */
package britedex.tiengviet.vietnamese.chinese.translator.bean;

public class OneSpeedResultBean {

    /**
     * Stays null when the JSON has no Response key; SpeechDialog checks for that before calling
     * getResult.
     */
    private ResponseBean Response;

    public ResponseBean getResponse() {
        return Response;
    }

    public void setResponse(ResponseBean Response) {
        this.Response = Response;
    }

    public static class ResponseBean {

        private String RequestId;
        private int AudioDuration;
        /**
         * The recognized sentence, and the only value SpeechDialog passes on to its listener.
         */
        private String Result;
        private int WordSize;
        /**
         * Declared as Object, so Gson fills it with its own generic maps, lists or primitives, not
         * a typed list.
         */
        private Object WordList;

        public String getRequestId() {
            return RequestId;
        }

        public int getAudioDuration() {
            return AudioDuration;
        }

        public String getResult() {
            return Result;
        }

        public int getWordSize() {
            return WordSize;
        }

        public Object getWordList() {
            return WordList;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public void setAudioDuration(int AudioDuration) {
            this.AudioDuration = AudioDuration;
        }

        public void setResult(String Result) {
            this.Result = Result;
        }

        public void setWordSize(int WordSize) {
            this.WordSize = WordSize;
        }

        public void setWordList(Object WordList) {
            this.WordList = WordList;
        }
    }
}
