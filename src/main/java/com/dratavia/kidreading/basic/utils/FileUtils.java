package com.dratavia.kidreading.basic.utils;

import com.dratavia.kidreading.basic.base.BaseApplication;

import java.io.File;

public class FileUtils {

    /**
     * Scratch storage that the app clears at each start.
     */
    public static File getStorageDir() {
        return new File(BaseApplication.getContext().getCacheDir(), "storage");
    }

    /**
     * Where the child's recordings are kept.
     */
    public static File getAppRecordDir() {
        return new File(BaseApplication.getContext().getFilesDir(), "record");
    }

    /**
     * Deletes a file, or a folder with everything in it; true when nothing is left at the path.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so only folders have their
        // children walked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        // A path that was already missing counts as deleted, so calling this twice returns true
        // both times.
        return file.delete() || !file.exists();
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }
}
