/*
 * Network interceptor on the cached client that stamps User-Agent, channel, device uuid, os,
 * Content-Type, Accept and access_token onto each request. Channel, uuid and user agent are
 * captured once in the constructor and reused for every request. The token is read from
 * preferences on every request.
 */
package com.dratavia.kidreading.basic.network.http;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.AppUtils;
import com.dratavia.kidreading.basic.utils.ChannelHelper;
import com.dratavia.kidreading.basic.utils.PreferenceUtils;
import com.dratavia.kidreading.basic.utils.TraceUtilsKt;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通用的请求头部拦截器
 */
public class CommonHeaderInterceptor implements Interceptor {
    private String channel;
    private String uuid;
    private String userAgent;

    /**
     * Runs when RetrofitFactory builds its cached client, so channel or user-agent changes made
     * later are not picked up.
     */
    public CommonHeaderInterceptor() {
        this.channel = ChannelHelper.getInstance().getChannel();
        this.uuid = TraceUtilsKt.getDeviceUUID();
        this.userAgent = AppUtils.getUserAgent();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A null channel is sent as the literal text "null". uuid and userAgent must be non-null,
        // because OkHttp's header() rejects null values with NullPointerException.
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .header("channel", channel == null ? "null" : channel)
                .header("uuid", uuid)
                .header("os", "android")
                .header("Content-Type", "application/json")
                .header("access_token", String.valueOf(PreferenceUtils.get(BaseApplication.getContext(), "access_token", "")))
                .header("Accept", "*/*")
                .build();
        return chain.proceed(request);
    }
}
