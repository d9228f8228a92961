/*
 * Network interceptor that copies every entry of the shared GlobalHeaders map onto each request,
 * replacing headers with the same name. It is added after CommonHeaderInterceptor, so its values
 * override those. A null map adds nothing.
 */
package com.dratavia.kidreading.basic.network.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ExtraHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        if (GlobalHeaders.headers != null) {
            for (Map.Entry<String, String> headerPair : GlobalHeaders.headers.entrySet()) {
                requestBuilder.removeHeader(headerPair.getKey());
                requestBuilder.header(headerPair.getKey(), headerPair.getValue());
            }
        }
        return chain.proceed(requestBuilder.build());
    }
}
