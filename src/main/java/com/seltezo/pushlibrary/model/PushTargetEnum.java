package com.seltezo.pushlibrary.model;

/**
 * The push channels; the ordinal is what the app reports as the push platform. NONE is a login
 * that found no channel for the device.
 */
public enum PushTargetEnum {
    /**
     * The ordinal is the reported platform number, so reordering or inserting constants changes
     * what is reported.
     */
    HUAWEI, XIAOMI, NONE
}
