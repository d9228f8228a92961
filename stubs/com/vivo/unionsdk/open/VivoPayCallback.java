package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's pay callback (see VivoUnionSDK).
 */
public interface VivoPayCallback {
    default void onVivoPayResult(int code) {
    }
}
