package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/**
 * Stand-in for Tencent X5's resource request (see com.tencent.smtt.sdk.WebView).
 */
public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
