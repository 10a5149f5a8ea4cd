/*
 * Each init call replaces the static instance with a new one, and getInstance returns the current
 * instance. destroy clears the field only when called on that same instance, so an older instance
 * cannot clear a newer one.
 */
package lib.notice.core;

import android.content.Context;

/**
 * The app's notice service: one instance, made by init and let go by destroy.
 */
public class NoticeManager {

    private static NoticeManager instance;

    public static void init(Context context, String packageName) {
        instance = new NoticeManager();
    }

    /**
     * Returns null before init and after destroy.
     */
    public static NoticeManager getInstance() {
        return instance;
    }

    public void destroy() {
        if (instance == this) {
            instance = null;
        }
    }
}
