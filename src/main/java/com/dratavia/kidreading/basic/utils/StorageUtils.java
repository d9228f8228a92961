package com.dratavia.kidreading.basic.utils;

import java.io.File;

public class StorageUtils {

    /**
     * Recordings go to the app's record folder, which clearing the playback cache empties.
     */
    public static File getAudioDir() {
        // Under the internal files folder, not the cache, so the system does not purge it.
        return FileUtils.getAppRecordDir();
    }
}
