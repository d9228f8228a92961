/*
 * Logs tagged lines: a Logger instance only carries its tag, and every level method, aliases
 * included, ends in write. write formats the message once, hands it with any throwable to the
 * static adapter, then offers it to each observer. The adapter and the observer list are shared by
 * all Logger instances, so init and addObserver affect loggers that already exist. Lines written
 * before init go to a default LogAdapter.
 */
package com.dratavia.kidreading.basic.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tagged logger used across the app. Every line goes to the installed LogAdapter and to each
 * registered LogObserver that accepts its level and tag.
 */
public class Logger {

    private static LogAdapter adapter = new LogAdapter();
    /**
     * Copy-on-write, so write can iterate while another thread adds an observer without a
     * ConcurrentModificationException.
     */
    private static final List<LogObserver> observers = new CopyOnWriteArrayList<>();

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public static Logger withTag(String tag) {
        return tag(tag);
    }

    public static void init(LogAdapter logAdapter) {
        adapter = logAdapter;
    }

    public static void addObserver(LogObserver observer) {
        observers.add(observer);
    }

    /**
     * Untagged debug line.
     */
    public static void log(String format, Object... args) {
        // write is an instance method, so a throwaway Logger with a null tag is made, and
        // observers then see a null tag.
        new Logger(null).write(Log.DEBUG, null, format, args);
    }

    private void write(int level, Throwable throwable, String format, Object... args) {
        // With no args the text is taken as is, so a plain message containing % is never parsed as
        // a format, and a null format becomes "null".
        String message = args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
        adapter.log(level, tag, message, throwable);
        for (LogObserver observer : observers) {
            // Observers filter each line themselves, while the adapter gets every line.
            if (observer.isLoggable(level, tag)) {
                observer.onLog(level, tag, message);
            }
        }
    }

    public void debug(String format, Object... args) {
        write(Log.DEBUG, null, format, args);
    }

    public void d(String format, Object... args) {
        debug(format, args);
    }

    public void info(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public void i(String format, Object... args) {
        info(format, args);
    }

    public void warn(String format, Object... args) {
        write(Log.WARN, null, format, args);
    }

    public void w(String format, Object... args) {
        warn(format, args);
    }

    public void error(String format, Object... args) {
        write(Log.ERROR, null, format, args);
    }

    public void error(Throwable throwable, String format, Object... args) {
        write(Log.ERROR, throwable, format, args);
    }

    public void e(String format, Object... args) {
        error(format, args);
    }

    public void e(Throwable throwable, String format, Object... args) {
        error(throwable, format, args);
    }

    public void log(String message) {
        debug(message);
    }

    public void logText(String message) {
        debug(message);
    }

    public void print(String message) {
        debug(message);
    }

    public void printf(String format, Object... args) {
        debug(format, args);
    }

    public void logFormat(String format, Object... args) {
        debug(format, args);
    }

    public void format(String format, Object... args) {
        debug(format, args);
    }
}
