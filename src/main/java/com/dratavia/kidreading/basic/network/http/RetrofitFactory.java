/*
 * Lazily created singleton that builds OkHttp clients and Retrofit proxies. One cached client,
 * built in the constructor with a 100 MB disk cache plus cache and header interceptors, is shared
 * by every createCachedApi proxy. createApi builds a fresh uncached client with only auth headers
 * for each proxy. Both create methods retry with backup URL index 1 if building with the given
 * base URL throws. Construction needs BaseApplication's instance for the cache directory.
 */
package com.dratavia.kidreading.basic.network.http;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.network.retry.HttpTimingListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    /**
     * Built once in the constructor. getOkHttpClient returns this same cached client.
     */
    private OkHttpClient okHttpClient;

    /**
     * Keeps only the most recently built Retrofit, because each create call overwrites it.
     */
    private Retrofit retrofit;

    /**
     * Connect timeout 8s, read and write 15s, no cache. Only AuthHeaderInterceptor adds headers.
     */
    private OkHttpClient.Builder buildBaseClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .eventListenerFactory(HttpTimingListener.FACTORY) //http监听
                .addNetworkInterceptor(new AuthHeaderInterceptor());
    }

    /**
     * volatile, so a thread passing the unlocked null check in getInstance sees a fully
     * constructed factory.
     */
    private static volatile RetrofitFactory instance;

    private RetrofitFactory() {
        okHttpClient = buildCachedClientBuilder().build();
    }

    public static RetrofitFactory getInstance() {

        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one factory.
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }

    public OkHttpClient.Builder buildCachedClientBuilder() {
        File httpCacheDirectory = new File(BaseApplication.getContext().getCacheDir(), "OkHttpCache");
        // 100 * 1024 * 1024 = 104,857,600 bytes.
        int cacheSize = 100 * 1024 * 1024;
        Cache cache = new Cache(httpCacheDirectory, cacheSize);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // CacheInterceptor is an application interceptor and runs on every call. The header
        // interceptors are network interceptors, so they run only when a request reaches the
        // network, in the order added.
        builder.retryOnConnectionFailure(true)
                .connectTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new CacheInterceptor())
                .eventListenerFactory(HttpTimingListener.FACTORY) //http监听
                .addNetworkInterceptor(new CommonHeaderInterceptor())
                .addNetworkInterceptor(new ExtraHeaderInterceptor())
                .cache(cache)//缓存
        ;
        return builder;
    }


    public <T> T createCachedApi(Class<T> clazz, String baseUrl) {
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            // EmptySafeConverterFactory comes before Gson. Retrofit asks converter factories in
            // order, so it gets the first chance at each type.
            builder.baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(new EmptySafeConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofit = builder.build();
            return retrofit.create(clazz);
        } catch (Exception e) {
            // Retrofit.Builder.baseUrl throws IllegalArgumentException for an unparseable URL or
            // one whose path does not end in '/'. The fallback needs at least two backup URLs, and
            // an exception in the fallback propagates to the caller.
            e.printStackTrace();
            // fall back to a backup base URL
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(BaseApplication.getContext().getUrlConfig().getBackupUrls().get(1))
                    .client(okHttpClient)
                    .addConverterFactory(new EmptySafeConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofit = builder.build();
            return retrofit.create(clazz);
        }
    }

    public <T> T createApi(Class<T> clazz, String baseUrl) {
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            // Each call creates a separate client. No converter factory is added, so responses can
            // only use Retrofit's built-in types such as ResponseBody or Void.
            builder.baseUrl(baseUrl)
                    .client(buildBaseClientBuilder().build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofit = builder.build();
            return retrofit.create(clazz);
        } catch (Exception e) {
            // fall back to a backup base URL
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(BaseApplication.getContext().getUrlConfig().getBackupUrls().get(1))
                    .client(buildBaseClientBuilder().build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofit = builder.build();
            return retrofit.create(clazz);
        }
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
