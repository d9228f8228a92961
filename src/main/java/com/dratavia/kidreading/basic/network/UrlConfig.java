/*
 * Contract for the app's endpoints: mutable web and base URLs, backup URLs, and blacklist and
 * whitelist checks on a URL string. RetrofitFactory reads backup entry index 1 when a base URL is
 * rejected.
 */
package com.dratavia.kidreading.basic.network;

import java.util.ArrayList;

public interface UrlConfig {


    String getWebUrl();

    String getBaseUrl();

    void setWebUrl(String webUrl);

    void setBaseUrl(String baseUrl);

    ArrayList<String> getBackupUrls();

    boolean isBlacklisted(String url);

    boolean isWhitelisted(String url);

}
