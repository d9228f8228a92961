package com.xuexiang.xutil.app;

import android.content.Context;
import android.os.Environment;

import com.dratavia.kidreading.basic.base.BaseApplication;

import java.io.File;

/**
 * Stand-in for xutil's path helper: the gallery folder saved pictures go to, and the app's download
 * folder.
 */
public class PathUtils {

    public static String getExtPicturesPath() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        return pictures.getAbsolutePath();
    }

    public static String getExtDownloadsPath() {
        Context context = BaseApplication.getContext();
        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return (downloads != null ? downloads : new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS)).getAbsolutePath();
    }
}
