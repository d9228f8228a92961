/*
 * Logs at the given android.util.Log priority, appending the throwable's stack trace on a new line
 * and using the tag "Logger" when none is given.
 */
package com.dratavia.kidreading.basic.log;

import android.util.Log;

/**
 * Writes each log line to android.util.Log.
 */
public class LogAdapter {

    public void log(int level, String tag, String message, Throwable throwable) {
        String text = throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable);
        Log.println(level, tag == null ? "Logger" : tag, text);
    }
}
