/*
 * Stand-in for Baidu's cloud OCR SDK (not served by Maven Central).
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
