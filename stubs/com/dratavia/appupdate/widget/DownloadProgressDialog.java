package com.dratavia.appupdate.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Stand-in for the app-update library's download progress dialog: one at a time, progress 0..100.
 */
public class DownloadProgressDialog {

    private static ProgressDialog dialog;

    public static void show(Activity activity, String title, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void updateProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
