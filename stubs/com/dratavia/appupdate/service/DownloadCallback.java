package com.dratavia.appupdate.service;

import java.io.File;

/**
 * Stand-in for the app-update library's download callback, called on the main thread: onStart,
 * onProgress(fraction done 0..1, total bytes), onCompleted(the saved file; the return value is
 * the library's "handled" flag) or onError.
 */
public interface DownloadCallback {
    void onStart();

    void onProgress(float progress, long total);

    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
