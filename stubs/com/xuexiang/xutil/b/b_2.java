package com.xuexiang.xutil.b;

import android.content.Context;
import android.os.Environment;

import com.dratavia.kidreading.basic.base.BaseApplication;

import java.io.File;

/**
 * Stand-in for xutil's path helper (obfuscated name b_2): a() the gallery folder saved pictures go
 * to, b() the app's download folder.
 */
public class b_2 {

    public static File a() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        return pictures;
    }

    public static String b() {
        Context context = BaseApplication.getContext();
        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return (downloads != null ? downloads : new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS)).getAbsolutePath();
    }
}
