/*
 * Result callback for DbUtils.query: the mapped rows, or an error message.
 */
package m.xz.universal.db;

import java.util.List;

public interface QueryCallback {
    void onSuccess(List data);

    void onMessage(String message);
}
