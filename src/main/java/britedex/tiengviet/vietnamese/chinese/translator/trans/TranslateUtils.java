/*
 * translateText runs request on a new thread and delivers either the joined translation or the
 * error text through the activity's UI thread. request signs the text with an MD5 over app id,
 * text, a random salt and the key, POSTs a form, and collects the "dst" string of each
 * trans_result entry, one per line. A JSON error_code becomes an exception whose message is the
 * code followed by error_msg.
 */
package britedex.tiengviet.vietnamese.chinese.translator.trans;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Text translation through Baidu's general text translation API. The address is the system
 * property "baidu.translate.url", read at each call.
 */
public class TranslateUtils {

    /**
     * Used when the system property is absent.
     */
    private static final String DEFAULT_URL = "https://fanyi-api.baidu.com/api/trans/vip/translate";
    /**
     * Sent as appid and also included in the signature.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public interface TranslateResponse {
        void onSuccess(String message);

        void onError(String message);
    }

    /**
     * Translates on a worker thread; the answer comes back on the UI thread.
     */
    public void translateText(AppCompatActivity activity, String from, String to, String text, TranslateResponse response) {
        new Thread(() -> {
            try {
                String result = request(from, to, text);
                // Both callbacks run through runOnUiThread, so callers may touch views inside
                // them.
                activity.runOnUiThread(() -> response.onSuccess(result));
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                activity.runOnUiThread(() -> response.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    private String request(String from, String to, String text) throws Exception {
        // A fresh non-negative salt below Integer.MAX_VALUE on every call, so repeating the same
        // text still gives a different signature.
        String salt = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        // The signature covers the raw text. URL encoding is applied only in the body.
        String sign = md5(APP_ID + text + salt + SECRET_KEY);
        // from and to are sent without encoding, so they must be plain codes such as "vie" or
        // "zh".
        String body = "q=" + encode(text) + "&from=" + from + "&to=" + to + "&appid=" + APP_ID
                + "&salt=" + salt + "&sign=" + sign;
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("baidu.translate.url", DEFAULT_URL)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // Unparseable JSON or a non-object body throws here and reaches onError.
            answer = JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
        }
        // An error answer carries error_code in place of trans_result. Code X with message Y gives
        // "X Y", and with no error_msg the text ends in a space.
        if (answer.has("error_code")) {
            throw new Exception(answer.get("error_code").getAsString() + " "
                    + (answer.has("error_msg") ? answer.get("error_msg").getAsString() : ""));
        }
        List<String> lines = new ArrayList<>();
        // dst values keep their order; for example, entries with dst "A" and "B" return "A\nB".
        for (JsonElement item : answer.getAsJsonArray("trans_result")) {
            lines.add(item.getAsJsonObject().get("dst").getAsString());
        }
        return String.join("\n", lines);
    }

    private static String encode(String value) throws Exception {
        // Form encoding in UTF-8, so a space becomes "+" and non-ASCII characters become percent
        // escapes.
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String md5(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        // %032x pads with leading zeros, so a digest that starts with zero bytes still gives 32
        // hex characters.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
