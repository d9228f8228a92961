/*
 * Mutable record that pairs an asset identity string with a long start index and a nullable Long
 * id. It holds no logic beyond a full constructor, an empty constructor, getters and setters.
 */
package com.dratavia.kidreading.basic.bean;

public class AssetDownloadRecord {
    /**
     * Boxed Long, so unlike startIndex it can hold null.
     */
    private Long id;

    private String assetIdentity;
    private long startIndex;

    public AssetDownloadRecord(Long id, String assetIdentity, long startIndex) {
        this.id = id;
        this.assetIdentity = assetIdentity;
        this.startIndex = startIndex;
    }

    public String getAssetIdentity() {
        return assetIdentity;
    }

    public Long getId() {
        return id;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public void setAssetIdentity(String assetIdentity) {
        this.assetIdentity = assetIdentity;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public AssetDownloadRecord() {
    }
}
