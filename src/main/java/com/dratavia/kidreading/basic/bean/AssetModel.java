/*
 * A plain bean for one asset row plus the state of its download. copy carries all nine fields
 * across, while equals and hashCode look only at match, src, md5 and policy. So an asset read from
 * storage and the same entry from a manifest compare equal, whatever their id or download figures.
 */
package com.dratavia.kidreading.basic.bean;

import java.util.Objects;

/**
 * One offline asset: its URL (src) or URL pattern (match), its MD5 and cache policy. The columns
 * id, match, src, md5 and policy are stored; priority, size, costTime and retry describe one
 * download. Two assets are equal when their stored content (all but id) is.
 */
public class AssetModel {
    private Long id;
    private String match;
    private String src;
    private String md5;
    private int policy;

    /**
     * These are not constructor arguments and not part of equality; they start at zero.
     */
    private int priority;
    private long size;
    private long costTime;
    private int retry;

    public AssetModel(Long id, String match, String src, String md5, int policy) {
        this.id = id;
        this.match = match;
        this.src = src;
        this.md5 = md5;
        this.policy = policy;
    }

    public AssetModel() {
    }

    public AssetModel copy() {
        // The constructor takes only the stored columns, so the download fields are copied one by
        // one after it.
        AssetModel copy = new AssetModel(id, match, src, md5, policy);
        copy.priority = priority;
        copy.size = size;
        copy.costTime = costTime;
        copy.retry = retry;
        return copy;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AssetModel)) {
            return false;
        }
        AssetModel that = (AssetModel) o;
        // Example: {id 1, src s, md5 m, policy 0} equals {id null, src s, md5 m, policy 0}. A
        // different priority or retry does not matter either.
        return policy == that.policy && Objects.equals(match, that.match)
                && Objects.equals(src, that.src) && Objects.equals(md5, that.md5);
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields that equals compares, so equal assets give equal hash
        // codes.
        return Objects.hash(match, src, md5, policy);
    }
}
