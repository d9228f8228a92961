/*
 * Supplies the app's UrlConfig. The web and API base addresses are read from the private
 * "url_config" preferences and fall back to the web_url and base_url string resources, and the
 * setters write them back to those preferences. Backup addresses come from the backup_urls string
 * array. A URL is whitelisted when it starts with the web, base or any backup address, and
 * blacklisted otherwise.
 */
package com.dratavia.KidReading.bookbook;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratavia.KidReading.R;
import com.dratavia.kidreading.basic.network.UrlConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app. Its server and page addresses come from string resources unless the debug panel (or a
 * run pointing the app at another server) has set others, which are kept in preferences.
 */
public class ReadingApplication extends KidReadingApplication {

    private final UrlConfig urlConfig = new UrlConfig() {

        // Looked up on every call, so the next getter sees what a setter wrote.
        private SharedPreferences preferences() {
            return getSharedPreferences("url_config", Context.MODE_PRIVATE);
        }

        @Override
        public String getWebUrl() {
            return preferences().getString("web_url", getString(R.string.web_url));
        }

        @Override
        public String getBaseUrl() {
            return preferences().getString("base_url", getString(R.string.base_url));
        }

        @Override
        public void setWebUrl(String webUrl) {
            // commit() writes synchronously, so the new value is on disk before the call returns.
            preferences().edit().putString("web_url", webUrl).commit();
        }

        @Override
        public void setBaseUrl(String baseUrl) {
            preferences().edit().putString("base_url", baseUrl).commit();
        }

        @Override
        public ArrayList<String> getBackupUrls() {
            return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.backup_urls)));
        }

        /**
         * The app's own addresses.
         */
        @Override
        public boolean isWhitelisted(String url) {
            if (url.startsWith(getWebUrl()) || url.startsWith(getBaseUrl())) {
                return true;
            }
            for (String backup : getBackupUrls()) {
                if (url.startsWith(backup)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isBlacklisted(String url) {
            return !isWhitelisted(url);
        }
    };

    @Override
    public UrlConfig getUrlConfig() {
        return urlConfig;
    }
}
