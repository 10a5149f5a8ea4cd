/*
 * Stand-in for the two cloud APIs that can't be had here, served on 127.0.0.1 and a free port:
 * Baidu's general text translation (it does not translate: each line of q comes back as
 * "[<to>] <line>") and Tencent Cloud's SentenceRecognition (it does not recognise speech: the
 * Result says how long and how loud the PCM audio was). start() points the app's address
 * settings, the system properties baidu.translate.url and tencent.asr.url, at it.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CloudStandIn {

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/trans/vip/translate", CloudStandIn::translate);
            server.createContext("/asr", CloudStandIn::recognize);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("baidu.translate.url", base + "/api/trans/vip/translate");
        System.setProperty("tencent.asr.url", base + "/asr");
    }

    private static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer = new JsonObject();
        for (String name : new String[]{"q", "from", "to", "appid", "salt", "sign"}) {
            // Only checks that each parameter is present. The real service also checks that sign
            // matches appid, q, salt and the account's key.
            if (params.getOrDefault(name, "").isEmpty()) {
                answer.addProperty("error_code", "54000");
                answer.addProperty("error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
                reply(exchange, answer);
                return;
            }
        }
        JsonArray results = new JsonArray();
        for (String line : params.get("q").split("\n")) {
            JsonObject item = new JsonObject();
            item.addProperty("src", line);
            item.addProperty("dst", "[" + params.get("to") + "] " + line);
            results.add(item);
        }
        answer.addProperty("from", params.get("from"));
        answer.addProperty("to", params.get("to"));
        answer.add("trans_result", results);
        reply(exchange, answer);
    }

    private static void recognize(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject response = new JsonObject();
        response.addProperty("RequestId", UUID.randomUUID().toString());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Looks only at the start of Authorization. Tencent Cloud also verifies the signature
        // itself and rejects a wrong one.
        if (authorization == null || !authorization.startsWith("TC3-HMAC-SHA256 Credential=") || !body.has("Data")) {
            JsonObject error = new JsonObject();
            error.addProperty("Code", authorization == null ? "AuthFailure.SignatureFailure" : "InvalidParameter");
            error.addProperty("Message", "missing signature or audio data");
            response.add("Error", error);
        } else {
            byte[] pcm = Base64.getDecoder().decode(body.get("Data").getAsString());
            int peak = 0;
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
            }
            int durationMs = pcm.length / 2 * 1000 / 16000;
            response.addProperty("AudioDuration", durationMs);
            response.addProperty("Result", String.format(java.util.Locale.US, "%d ms of audio, peak %d%%",
                    durationMs, peak * 100 / 32768));
            response.addProperty("WordSize", 0);
            response.add("WordList", null);
        }
        JsonObject answer = new JsonObject();
        answer.add("Response", response);
        reply(exchange, answer);
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
