/*
 * Thin wrappers over android.util.Log that log at debug or info level with one leading space on
 * every message.
 */
package com.garteto.videocropped.utils;

import android.util.Log;

/**
 * 日志工具类
 */

public class LogUtils {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, " " + msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, " " + msg);
    }

}
