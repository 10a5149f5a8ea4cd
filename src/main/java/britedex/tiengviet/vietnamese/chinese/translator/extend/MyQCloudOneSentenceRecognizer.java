/*
 * recognizeWithRecorder opens the microphone and starts a worker thread that collects PCM while
 * the volatile recording flag is true. stopRecognizeWithRecorder clears the flag; the thread then
 * leaves its loop, stops the recorder and posts didStopRecord. The same thread builds a JSON body
 * from the params set by setDefaultParams plus the base64 audio, signs it, POSTs it, and posts
 * either the raw answer or the exception to recognizeResult. setCallback and setDefaultParams
 * should come before recognizeWithRecorder. unBindAudioAudioService drops the callback and
 * releases the recorder.
 */
package britedex.tiengviet.vietnamese.chinese.translator.extend;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One-sentence speech recognition through Tencent Cloud's SentenceRecognition API. Records 16 kHz
 * mono 16-bit PCM until stopped, then sends it, signed TC3-HMAC-SHA256. The address is the system
 * property "tencent.asr.url", read at each request. Callbacks come on the UI thread.
 */
public class MyQCloudOneSentenceRecognizer {

    /**
     * Used when the system property is absent.
     */
    private static final String DEFAULT_URL = "https://asr.tencentcloudapi.com";
    /**
     * At 16-bit mono this is 32000 bytes per second, so the 3200-byte minimum buffer holds 0.1 s
     * of audio.
     */
    private static final int SAMPLE_RATE = 16000;

    private final String secretId;
    private final String secretKey;
    /**
     * Every callback except didStartRecord is posted through this handler to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MyQCloudOneSentenceRecognizerListener callback;
    /**
     * Shared by every request. send deep-copies it, so per-request fields never land in it.
     */
    private final JsonObject params = new JsonObject();
    /**
     * Holds the most recent recorder; the worker thread keeps its own local reference.
     */
    private AudioRecord audioRecord;
    /**
     * volatile, so the worker thread sees a change made on another thread and its loop ends.
     */
    private volatile boolean recording;

    public MyQCloudOneSentenceRecognizer(Context context, String appid, String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public void setCallback(MyQCloudOneSentenceRecognizerListener callback) {
        this.callback = callback;
    }

    public void setDefaultParams(int filterDirty, int filterModal, int filterPunc, int convertNumMode, String engSerViceType) {
        params.addProperty("EngSerViceType", engSerViceType);
        params.addProperty("FilterDirty", filterDirty);
        params.addProperty("FilterModal", filterModal);
        params.addProperty("FilterPunc", filterPunc);
        params.addProperty("ConvertNumMode", convertNumMode);
    }

    public void recognizeWithRecorder() {
        // A call made while a recording is running is ignored.
        if (recording) {
            return;
        }
        // Uses the platform minimum but never less than 3200 bytes. A negative error code from
        // getMinBufferSize also ends up as 3200.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A local reference, so the thread keeps using this recorder even if audioRecord is later
        // replaced or cleared.
        AudioRecord recorder = audioRecord;
        recorder.startRecording();
        recording = true;
        // Unlike the other callbacks, didStartRecord runs on the calling thread and is not posted.
        if (callback != null) {
            callback.didStartRecord();
        }
        new Thread(() -> {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            // Each pass blocks in read until data arrives and appends it in order. A stop takes
            // effect once the current read returns.
            while (recording) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0) {
                    pcm.write(buffer, 0, read);
                }
            }
            // Recording is stopped before the network call begins.
            recorder.stop();
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.didStopRecord();
                }
            });
            try {
                // The whole recording goes out in one request. An empty recording is still sent,
                // with DataLen 0.
                String text = send(pcm.toByteArray());
                mainHandler.post(() -> recognizeResult(text, null));
            } catch (Exception e) {
                mainHandler.post(() -> recognizeResult(null, e));
            }
        }).start();
    }

    /**
     * Runs on the UI thread and reads the callback there, so after unBindAudioAudioService has
     * cleared it, late results reach no one.
     */
    private void recognizeResult(String text, Exception exception) {
        if (callback != null) {
            callback.recognizeResult(this, text, exception);
        }
    }

    /**
     * Only clears the flag. The worker thread then finishes its read, stops the recorder and sends
     * the audio on its own.
     */
    public void stopRecognizeWithRecorder() {
        recording = false;
    }

    /**
     * Ends the loop, drops the callback so that results still in flight are ignored, and releases
     * the current recorder.
     */
    public void unBindAudioAudioService() {
        recording = false;
        callback = null;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private String send(byte[] pcm) throws Exception {
        // The deep copy keeps the per-request fields below out of the shared params.
        JsonObject body = params.deepCopy();
        body.addProperty("SourceType", 1);
        body.addProperty("VoiceFormat", "pcm");
        body.addProperty("Data", Base64.encodeToString(pcm, Base64.NO_WRAP));
        // DataLen is the raw PCM length, not the base64 length. For example, 2 s of audio is 64000
        // bytes but about 85336 base64 characters.
        body.addProperty("DataLen", pcm.length);
        // The same bytes are hashed for the signature and sent as the body, so the signed hash
        // matches what the server receives.
        byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);

        // The property is read on every request, so the address can change at runtime.
        URL url = new URL(System.getProperty("tencent.asr.url", DEFAULT_URL));
        // The port is added to host only when the URL names one, because the signed host must
        // equal the Host header that is sent.
        String host = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
        // Seconds since the epoch. The same value feeds the scope date, the string to sign and
        // X-TC-Timestamp.
        long timestamp = System.currentTimeMillis() / 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The scope date is the UTC day of the timestamp, not the local day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(timestamp * 1000));
        String contentType = "application/json; charset=utf-8";
        // The canonical request is the method, path "/", an empty query, the two signed headers in
        // lowercase each ending in a newline, a blank line, the signed-header list and the hex
        // SHA-256 of the body. Changing the content type or host below without changing it here
        // breaks the signature.
        String canonicalRequest = "POST\n/\n\ncontent-type:" + contentType + "\nhost:" + host
                + "\n\ncontent-type;host\n" + hex(MessageDigest.getInstance("SHA-256").digest(payload));
        String scope = date + "/asr/tc3_request";
        String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        // The signing key is built by chaining HMACs over the date, then "asr", then
        // "tc3_request", starting from "TC3" followed by secretKey.
        byte[] signingKey = hmac(hmac(hmac(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date), "asr"), "tc3_request");
        String authorization = "TC3-HMAC-SHA256 Credential=" + secretId + "/" + scope
                + ", SignedHeaders=content-type;host, Signature=" + hex(hmac(signingKey, stringToSign));

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", contentType);
        // Host is set explicitly to the exact value that was signed.
        connection.setRequestProperty("Host", host);
        connection.setRequestProperty("Authorization", authorization);
        // Only content-type and host are signed; these action, version and timestamp headers are
        // not part of the signed set.
        connection.setRequestProperty("X-TC-Action", "SentenceRecognition");
        connection.setRequestProperty("X-TC-Version", "2019-06-14");
        connection.setRequestProperty("X-TC-Timestamp", String.valueOf(timestamp));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload);
        }
        String answer;
        // getInputStream throws on an HTTP error status, and that exception reaches the callback.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            answer = bytes.toString("UTF-8");
        }
        // Unparseable or non-object JSON throws here. A body without "Response" gives null.
        JsonObject response = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("Response");
        // An error reported inside Response becomes an exception whose message is the Error
        // object's JSON text.
        if (response == null || response.has("Error")) {
            throw new Exception(response == null ? answer : response.get("Error").toString());
        }
        // Returns the whole answer body, not just the recognised text, so listeners must parse it
        // themselves.
        return answer;
    }

    /**
     * Returns the HMAC-SHA256 of the message's UTF-8 bytes under key.
     */
    private static byte[] hmac(byte[] key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lowercase hex, two characters per byte. Bytes are formatted as unsigned, so -1 becomes "ff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
