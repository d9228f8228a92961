package com.dratavia.kidreading.basic.network.http;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.NetStatusUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    /**
     * Public and static; receivers register this action string with LocalBroadcastManager to hear
     * about offline requests.
     */
    public static String NO_NETWORK_ACTION = "no_network";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (!NetStatusUtils.isNetworkAvailable(BaseApplication.getContext())) {
            // FORCE_CACHE means only-if-cached with unlimited staleness. On a cache miss, OkHttp
            // returns a synthetic 504 response instead of using the network.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE)
                    .build();
            Intent intent = new Intent(NO_NETWORK_ACTION);
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
        }

        Response response = chain.proceed(request);

        // Checked again after proceed, so this result can differ from the earlier check if
        // connectivity changed during the call.
        if (NetStatusUtils.isNetworkAvailable(BaseApplication.getContext())) {
            // max-age=0 makes any cached copy stale immediately, so online requests revalidate
            // each time.
            int maxAge = 0;
            response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .removeHeader("Pragma")
                    .build();
        } else {
            // 60*60*24*21 = 1,814,400 seconds, which accepts entries up to 21 days stale.
            int maxStale = 60 * 60 * 24 * 21;
            response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .removeHeader("Pragma")
                    .build();
        }
        return response;

    }


}
