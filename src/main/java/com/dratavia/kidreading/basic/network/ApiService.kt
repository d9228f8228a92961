/*
 * Retrofit declarations of the app's HTTP calls, each returning an RxJava Observable for one
 * request. The fixed-path endpoints wrap their payload in ResultModel. The manifest and
 * file-upload calls take a full URL through @Url instead. The two upload calls return the raw
 * Response, so callers check status and body themselves.
 */
package com.dratavia.kidreading.basic.network

import com.dratavia.kidreading.basic.bean.AssetManifestModel
import com.dratavia.kidreading.basic.bean.ConfigModel
import com.dratavia.kidreading.basic.bean.NullObject
import com.dratavia.kidreading.basic.bean.Order
import com.dratavia.kidreading.basic.bean.OrderModel
import com.dratavia.kidreading.basic.bean.OrderStatus
import com.dratavia.kidreading.basic.bean.ResultModel
import com.dratavia.kidreading.basic.bean.TicketModel
import com.dratavia.kidreading.basic.bean.UserDevice

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface ApiService {

    @GET("/api/v1/configs/android")
    fun fetchConfigs(): Observable<ResultModel<ConfigModel>>

    @GET("/api/v1/wx/ticket")
    fun fetchWxTicket(): Observable<ResultModel<TicketModel>>

    @GET
    fun fetchAssetManifest(@Url url: String): Observable<AssetManifestModel>

    /**
     * 创建订单
     */
    @POST("/api/v1/order")
    fun createOrder(@Body order: Order): Observable<ResultModel<OrderModel>>

    /**
     * 查询订单状态
     */
    @GET("/api/v1/order/{orderNumber}")
    fun fetchOrderStatus(@Path("orderNumber") orderNumber: String): Observable<ResultModel<OrderStatus>>

    /**
     * NullObject stands in for a payload this call does not use.
     */
    @POST("/api/v1/user/devices")
    fun bindDevice(@Body device: UserDevice): Observable<ResultModel<NullObject>>

    /**
     * The body is sent unconverted, and sid travels as a request header.
     */
    @POST("/api/v1/speech")
    fun uploadSpeech(@Body requestBody: RequestBody, @Header("sid") sid: String): Observable<Response<ResponseBody>>

    @POST
    fun uploadFile(@Url url: String, @Body requestBody: RequestBody): Observable<Response<ResponseBody>>
}
