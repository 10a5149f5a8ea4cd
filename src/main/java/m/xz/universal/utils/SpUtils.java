/*
 * Reads and writes the app's flags and counters in one private SharedPreferences file. Each getter
 * gives its own default when the key is absent. The two put helpers write with apply. Some public
 * names differ from the keys they touch: isVipDialogSkipped reads never_show_vip, isRated reads
 * rate_shown, and isSplashAdSkipped reads splash_ad_shown.
 */
package m.xz.universal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class SpUtils {

    /**
     * These key strings are part of the stored file; renaming one loses the value already saved
     * under it.
     */
    private static final String LAUNCH_FLAG = "launch_flag";
    private static final String NEVER_SHOW_VIP = "never_show_vip";
    private static final String RATE_SHOWN = "rate_shown";
    private static final String SPLASH_AD_SHOWN = "splash_ad_shown";
    private static final String SPLASH_AD_ENABLED = "splash_ad_enabled";
    private static final String VIP = "vip";
    private static final String OFFLINE_MODE = "offline_mode";
    private static final String PLAY_VOICE_NUM = "play_voice_num";
    private static final String TRANS_NUM = "trans_num";

    private static SharedPreferences sp(Context context) {
        // The file name is fixed, so every call, from any context, reaches the same preferences.
        return context.getSharedPreferences("translator_settings", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk later, so a getter called
        // right after the setter already sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    private static void put(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * Element 0 is the launch flag: true until the first launch clears it.
     */
    public static boolean[] getVipDialogFlags(Context context) {
        // A one-element array whose single entry defaults to true on a fresh install and stays
        // true until setLaunchFlag(false).
        return new boolean[]{sp(context).getBoolean(LAUNCH_FLAG, true)};
    }

    public static void setLaunchFlag(Context context, boolean value) {
        put(context, LAUNCH_FLAG, value);
    }

    public static boolean isVipDialogSkipped(Context context) {
        // True only after setNeverShowVip(true); false by default.
        return sp(context).getBoolean(NEVER_SHOW_VIP, false);
    }

    public static void setNeverShowVip(Context context, boolean value) {
        put(context, NEVER_SHOW_VIP, value);
    }

    public static boolean isRated(Context context) {
        // Reports whether the rate_shown flag is set; false by default.
        return sp(context).getBoolean(RATE_SHOWN, false);
    }

    public static void setRateShown(Context context, boolean value) {
        put(context, RATE_SHOWN, value);
    }

    public static boolean isSplashAdSkipped(Context context) {
        // Reports whether splash_ad_shown is set. The tests expect it to be true after a launch
        // that showed the splash ad.
        return sp(context).getBoolean(SPLASH_AD_SHOWN, false);
    }

    public static void setSplashAdShown(Context context, boolean value) {
        put(context, SPLASH_AD_SHOWN, value);
    }

    public static boolean isSplashAdEnabled(Context context) {
        // No setter exists in this class. The value is true unless something writes false under
        // splash_ad_enabled directly into the file.
        return sp(context).getBoolean(SPLASH_AD_ENABLED, true);
    }

    public static boolean isVip(Context context) {
        return sp(context).getBoolean(VIP, false);
    }

    public static void setVip(Context context, boolean value) {
        put(context, VIP, value);
    }

    /**
     * A subscription removes the ads.
     */
    public static boolean isAdRemoved(Context context) {
        // Ad removal has no key of its own, so it changes whenever setVip does.
        return isVip(context);
    }

    public static boolean isOfflineMode(Context context) {
        return sp(context).getBoolean(OFFLINE_MODE, false);
    }

    public static void setOfflineMode(Context context, boolean value) {
        put(context, OFFLINE_MODE, value);
    }

    public static int getPlayVoiceNum(Context context) {
        // Both counters start at 0 and change only through their setters; no increment is done
        // here.
        return sp(context).getInt(PLAY_VOICE_NUM, 0);
    }

    public static void setPlayVoiceNum(Context context, int value) {
        put(context, PLAY_VOICE_NUM, value);
    }

    public static int getTransNum(Context context) {
        return sp(context).getInt(TRANS_NUM, 0);
    }

    public static void setTransNum(Context context, int value) {
        put(context, TRANS_NUM, value);
    }
}
