/*
 * Opens an email composer with the address and subject filled in.
 */
package m.xz.universal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailUtils {

    public static void sendMail(Context context, String address, String subject) {
        // A mailto URI with SENDTO limits the choice to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }
}
