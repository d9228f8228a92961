package com.dratavia.appupdate.service;

/**
 * Stand-in: the download callback under the name one of the library's entry points uses.
 */
public interface OnDownloadListener extends DownloadCallback {
}
