package com.dratavia.appupdate.widget;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the app-update library's update dialog: the caller's title and release note with
 * an update button; type 1 (forced) cannot be dismissed, type 2 (optional) also offers skip.
 */
public class UpdateDialog {

    public static final int FORCED = 1;

    private final AlertDialog.Builder builder;
    private final int type;
    private Callback callback;

    private UpdateDialog(Activity activity, int type, String title, String releaseNote) {
        this.type = type;
        builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(releaseNote);
    }

    public static UpdateDialog create(Activity activity, int type, String title, String releaseNote) {
        return new UpdateDialog(activity, type, title, releaseNote);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        builder.setPositiveButton("立即更新", (dialog, which) -> callback.onUpdate());
        if (type == FORCED) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("忽略", (dialog, which) -> callback.onSkip());
        }
        builder.show();
    }

    public interface Callback {
        void onUpdate();

        void onSkip();
    }
}
