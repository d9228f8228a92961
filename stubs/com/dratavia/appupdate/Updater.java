package com.dratavia.appupdate;

import android.app.Activity;

/**
 * Stand-in for the app-update library's update entry point: the same downloader as AppUpdater.
 * setExecutor takes what the caller passes it, the folder the download is written into.
 */
public class Updater {

    public static Builder with(Activity activity) {
        return new Builder();
    }

    public static class Builder {
        private final AppUpdater.Builder builder = new AppUpdater.Builder();

        public Builder setExecutor(String folder) {
            builder.setDownloadPath(folder);
            return this;
        }

        public AppUpdater build() {
            return builder.build();
        }
    }
}
