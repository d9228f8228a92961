/*
 * Fetches one byte range of a file at any URL. @Streaming leaves the body unbuffered, and the
 * range header is sent exactly as given.
 */
package com.dratavia.kidreading.basic.network

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RangeDownloadApi {

    @Streaming
    @GET
    fun downloadRange(
        @Url url: String,
        @Header("RANGE") range: String
    ): Observable<Response<ResponseBody>>
}
