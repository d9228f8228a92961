/*
 * Static holder of two Retrofit proxies built against the base URL from the application's
 * UrlConfig: a cached ApiService and an uncached RangeDownloadApi. The static fields initialize on
 * first use of the class, so BaseApplication's main-process instance must exist by then.
 * refreshApis rereads the base URL and rebuilds both proxies. References that callers obtained
 * earlier keep pointing at the old URL.
 */
package com.dratavia.kidreading.basic.network;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.network.http.RetrofitFactory;

public class ApiHolder {

    private static String baseUrl = BaseApplication.getContext().getUrlConfig().getBaseUrl();

    private static ApiService mainApi = RetrofitFactory.getInstance().createCachedApi(ApiService.class, baseUrl);
    private static RangeDownloadApi altApi = RetrofitFactory.getInstance().createApi(RangeDownloadApi.class, baseUrl);

    public static ApiService getMainApi() {
        return mainApi;
    }

    public static RangeDownloadApi getAltApi() {
        return altApi;
    }

    public static void refreshApis() {
        baseUrl = BaseApplication.getContext().getUrlConfig().getBaseUrl();
        mainApi = RetrofitFactory.getInstance().createCachedApi(ApiService.class, baseUrl);
        altApi = RetrofitFactory.getInstance().createApi(RangeDownloadApi.class, baseUrl);
    }


}
