/*
 * Stand-in for Baidu's cloud OCR SDK (not served by Maven Central). The stand-in never grants one.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
