package com.dratavia.kidreading.basic.log;

/**
 * Receives the lines Logger writes, for in-app log views.
 */
public interface LogObserver {

    void onLog(int level, String tag, String message);

    /**
     * This is checked before every onLog call; returning false skips this observer for that line
     * only.
     */
    boolean isLoggable(int level, String tag);
}
