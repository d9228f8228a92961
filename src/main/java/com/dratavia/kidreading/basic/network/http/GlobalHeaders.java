/*
 * Process-wide static map that ExtraHeaderInterceptor reads on every request. It is null until
 * some code assigns it.
 */
package com.dratavia.kidreading.basic.network.http;

import java.util.HashMap;

public class GlobalHeaders {
    public static HashMap<String, String> headers;
}
