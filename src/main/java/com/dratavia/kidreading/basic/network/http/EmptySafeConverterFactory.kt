package com.dratavia.kidreading.basic.network.http

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class EmptySafeConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, Any> {

        return object : Converter<ResponseBody, Any> {

            /**
             * Skipping this factory when asking for the next converter avoids getting this same
             * converter back.
             */
            private val delegate: Converter<ResponseBody, Any> = this@EmptySafeConverterFactory.self().run {
                retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
            }

            @Throws(IOException::class)
            override fun convert(value: ResponseBody): Any? {
                // A zero-length body for a String result returns an empty string rather than
                // reaching the delegate, which could fail on empty input; other types fail there.
                if (value.contentLength() == 0L && type == String::class.java) {
                    return ""
                } else {
                    return delegate.convert(value)
                }
            }
        }
    }

    fun self() = this
}
