package com.velvatro.common;

/**
 * An error raised on the Unity side. The message holds the Unity error followed by its stack
 * text, so both reach the crash report.
 */
public class RGUnityException extends Exception {
    public RGUnityException(String error, String stackTrace) {
        super(error + "\n" + stackTrace);
    }
}
