/*
 * Result callback for the writing calls of DbUtils.
 */
package m.xz.universal.db;

public interface DbCallback {
    void onSuccess(String message);

    void onMessage(String message);
}
