/*
 * Network interceptor for clients from RetrofitFactory.createApi that sets os, Content-Type and
 * Accept headers plus an access_token read from preferences. The token is read on every request,
 * so a newly stored token applies to the next call without rebuilding the client. header()
 * replaces any existing value with the same name.
 */
package com.dratavia.kidreading.basic.network.http;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通用的请求头拦截器
 */
public class AuthHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("os", "android")
                .header("Content-Type", "application/json")
                .header("access_token", String.valueOf(PreferenceUtils.get(BaseApplication.getContext(), "access_token", "")))
                .header("Accept", "*/*")
                .build();
        return chain.proceed(request);
    }
}
