/*
 * Stand-in for Baidu's cloud OCR SDK (not served by Maven Central). Recognition is done here by
 * Debian's tesseract (Vietnamese and simplified Chinese) and answered in Baidu's JSON shape:
 * {"log_id","words_result_num","words_result":[{"words"}]}. The access token can't be had: with no
 * licence file, or any, initAccessToken reports onError.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class OCR {

    private static OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * Always ends in onError, even when the licence asset opens, where the SDK would fetch a token
     * from Baidu's service.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, String licenseFile, Context context) {
        try {
            context.getAssets().open(licenseFile).close();
            listener.onError(new OCRError("the licence " + licenseFile + " can't be checked here"));
        } catch (Exception e) {
            listener.onError(new OCRError("no licence file " + licenseFile));
        }
    }

    /**
     * Each call starts its own thread. Blank lines are dropped and log_id is the current time in
     * milliseconds. Both the result and any error are posted to the main looper.
     */
    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            try {
                Process process = new ProcessBuilder("tesseract", params.getImageFile().getAbsolutePath(),
                        "stdout", "-l", "vie+chi_sim").redirectError(ProcessBuilder.Redirect.DISCARD).start();
                JsonArray words = new JsonArray();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            JsonObject item = new JsonObject();
                            item.addProperty("words", line.trim());
                            words.add(item);
                        }
                    }
                }
                if (process.waitFor() != 0) {
                    throw new OCRError("tesseract failed with exit code " + process.exitValue());
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("log_id", System.currentTimeMillis());
                answer.addProperty("words_result_num", words.size());
                answer.add("words_result", words);
                mainHandler.post(() -> listener.onResult(new GeneralResult(answer.toString())));
            } catch (Exception e) {
                OCRError error = e instanceof OCRError ? (OCRError) e : new OCRError(e.getMessage());
                mainHandler.post(() -> listener.onError(error));
            }
        }).start();
    }
}
