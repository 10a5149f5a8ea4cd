/*
 * Holds text-recognition output as a mutable data holder: a log id, a count, a direction value and
 * a list of entries that each carry one words string. All members are plain getters and setters
 * with no checks.
 */
package britedex.tiengviet.vietnamese.chinese.translator.bean;

import java.util.List;

public class OcrResultBean {

    private long log_id;
    /**
     * Stored separately from words_result, and nothing here keeps it equal to that list's size.
     */
    private int words_result_num;
    private int direction;
    /**
     * May be null when it was never set; callers should check before iterating.
     */
    private List<WordsResultBean> words_result;

    public long getLog_id() {
        return log_id;
    }

    public int getWords_result_num() {
        return words_result_num;
    }

    public int getDirection() {
        return direction;
    }

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public void setLog_id(long log_id) {
        this.log_id = log_id;
    }

    public void setWords_result_num(int words_result_num) {
        this.words_result_num = words_result_num;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setWords_result(List<WordsResultBean> words_result) {
        this.words_result = words_result;
    }

    /**
     * Holds one recognized entry, and its words field is its only data.
     */
    public static class WordsResultBean {

        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
