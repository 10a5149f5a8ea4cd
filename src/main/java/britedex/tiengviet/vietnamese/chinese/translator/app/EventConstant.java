/*
 * Holds string constants and nothing else; no method or state here reads them. The values cover
 * translation outcomes, billing, screen display, taps on home, origin-input, language, playback,
 * clear and result actions, and subscription loading and dialog steps. Each value is the
 * constant's own name in lowercase, so a new constant can follow the same pattern.
 */
package britedex.tiengviet.vietnamese.chinese.translator.app;

public class EventConstant {

    /**
     * The pair for a translation outcome: one value for success and one for error.
     */
    public static final String EVENT_STATE_TRANS_TEXT_SUCCESS = "event_state_trans_text_success";
    public static final String EVENT_STATE_TRANS_TEXT_ERROR = "event_state_trans_text_error";

    /**
     * The only billing constant; there is no matching failure value.
     */
    public static final String EVENT_BILLING_SUCCESS = "event_billing_success";

    public static final String EVENT_SHOW_TEXT_TRANSLATE = "event_show_text_translate";
    public static final String EVENT_SHOW_VOICE_TRANSLATE = "event_show_voice_translate";

    public static final String EVENT_CLICK_HOME_MENU = "event_click_home_menu";

    /**
     * Three constants share the origin prefix, one for each input source: paste, audio and camera.
     */
    public static final String EVENT_CLICK_ORIGIN_PASTE = "event_click_origin_paste";
    public static final String EVENT_CLICK_ORIGIN_AUDIO = "event_click_origin_audio";
    public static final String EVENT_CLICK_ORIGIN_CAMERA = "event_click_origin_camera";

    public static final String EVENT_CLICK_LANGUAGE_CHANGE = "event_click_language_change";

    public static final String EVENT_CLICK_PLAY_ORIGIN_CONTENT = "event_click_play_origin_content";
    public static final String EVENT_CLICK_CLEAR_CONTENT = "event_click_clear_content";

    public static final String EVENT_CLICK_AUDIO_LEFT_COUNTRY = "event_click_audio_left_country";
    public static final String EVENT_CLICK_AUDIO_RIGHT_COUNTRY = "event_click_audio_right_country";

    /**
     * Four constants share the translated-result prefix, one for each action: copy, play, share
     * and large view.
     */
    public static final String EVENT_CLICK_TRANSLATED_RESULT_COPY = "event_click_translated_result_copy";
    public static final String EVENT_CLICK_PLAY_TRANSLATED_CONTENT = "event_click_play_translated_content";
    public static final String EVENT_CLICK_TRANSLATED_RESULT_SHARE = "event_click_translated_result_share";
    public static final String EVENT_CLICK_TRANSLATED_RESULT_LARGE = "event_click_translated_result_large";

    /**
     * Subscription constants: two cover the load result and two cover the dialog being shown and
     * confirmed.
     */
    public static final String EVENT_SUB_GOOGLE_LOAD_SUCCESS = "event_sub_google_load_success";
    public static final String EVENT_SUB_GOOGLE_LOAD_ERROR = "event_sub_google_load_error";
    public static final String EVENT_SUB_DIALOG_SHOW = "event_sub_dialog_show";
    public static final String EVENT_SUB_DIALOG_CONFIRM = "event_sub_dialog_confirm";
}
