/*
 * Does double-press-to-exit with static state shared by all callers.
 */
package m.xz.universal.utils;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Back on the main screen: the first press shows a hint, a second within 2 s finishes the screen.
 */
public class ExitUtils {

    private static final long EXIT_INTERVAL = 2000;
    /**
     * Kept across calls so that only two presses on the same activity count as a pair.
     */
    private static Activity lastActivity;
    private static long lastPressTime;

    public static boolean handleBack(Activity activity) {
        long now = SystemClock.uptimeMillis();
        // Uptime from SystemClock is used for the interval. Presses at 0 ms and 1900 ms finish the
        // activity; at 0 ms and 2100 ms the second press only restarts the hint.
        if (activity == lastActivity && now - lastPressTime < EXIT_INTERVAL) {
            // Cleared so that a later press on a recreated screen starts again with the hint.
            lastActivity = null;
            activity.finish();
        } else {
            lastActivity = activity;
            lastPressTime = now;
            ToastUtils.show(activity, "Press back again to exit");
        }
        // The back press is always consumed, whichever branch ran.
        return true;
    }
}
