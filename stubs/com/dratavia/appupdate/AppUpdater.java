package com.dratavia.appupdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dratavia.appupdate.service.DownloadCallback;
import com.dratavia.kidreading.basic.network.http.RetrofitFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the app-update library's downloader, kept to the members the app calls: downloads a
 * file over the app's OkHttp client into the folder given, reporting start, progress, the saved
 * file or the error on the main thread. It shows no notification of its own.
 */
public class AppUpdater {

    private static final AppUpdater INSTANCE = new AppUpdater();

    private Context context;
    private final String folder;

    private AppUpdater() {
        this(null);
    }

    private AppUpdater(String folder) {
        this.folder = folder;
    }

    public static AppUpdater getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    /**
     * The icon and name would label a download notification; this stand-in shows none.
     */
    public void download(String url, Bitmap icon, String appName, DownloadCallback callback) {
        download(url, callback);
    }

    public void download(String url, DownloadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onStart);
        new Thread(() -> {
            String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[?#].*", "");
            File file = new File(folder, name.isEmpty() ? "download.apk" : name);
            Request request = new Request.Builder().url(url).build();
            try (Response response = RetrofitFactory.getInstance().getOkHttpClient().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                long total = body.contentLength();
                new File(folder).mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        float progress = total > 0 ? (float) done / total : 0f;
                        main.post(() -> callback.onProgress(progress, total));
                    }
                }
                main.post(() -> callback.onCompleted(file));
            } catch (Exception e) {
                main.post(() -> callback.onError(e));
            }
        }, "AppUpdater").start();
    }

    public static class Builder {
        private String folder;

        public Builder setCacheDir(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder setDownloadPath(String folder) {
            this.folder = folder;
            return this;
        }

        public AppUpdater build() {
            return new AppUpdater(folder);
        }
    }
}
