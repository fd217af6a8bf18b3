package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.log.ToyLog
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object NXPOkHttp {

    /**
     * okhttp client. singleton instance.
     */
    val client: OkHttpClient by lazy {
        // This is lazy, so networkLogger, declared below, is already set when this first runs.
        OkHttpClient.Builder()
            // NOTE. 전역 커넥션 풀 사용함.
            .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(networkLogger)
            // NOTE. 내부 오토재시도 아예 끔.
            .retryOnConnectionFailure(false)
            .build()
    }

    /**
     * toy 네트워크 로거
     */
    private val networkLogger = HttpLoggingInterceptor { message -> ToyLog.dd("### HttpLoggingInterceptor : $message") }.apply {
        // BASIC logs only request and response lines, without headers or bodies.
        level = HttpLoggingInterceptor.Level.BASIC
    }
}
