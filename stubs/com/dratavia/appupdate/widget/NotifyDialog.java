package com.dratavia.appupdate.widget;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the app-update library's failed-download dialog: retry or cancel.
 */
public class NotifyDialog {

    private final Activity activity;
    private Callback callback;

    private NotifyDialog(Activity activity) {
        this.activity = activity;
    }

    public static NotifyDialog create(Activity activity) {
        return new NotifyDialog(activity);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("下载失败")
                .setCancelable(false)
                .setPositiveButton("重试", (dialog, which) -> callback.onRetry())
                .setNegativeButton("取消", (dialog, which) -> callback.onCancel())
                .show();
    }

    public interface Callback {
        void onCancel();

        void onRetry();
    }
}
