package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for Tencent X5's resource error (see com.tencent.smtt.sdk.WebView).
 */
public interface WebResourceError {
    CharSequence getDescription();
}
