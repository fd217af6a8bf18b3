/*
 * Runs requests over OkHttp and passes each HTTP response to a subclass's handleResponse, which
 * turns it into a Result. enqueue serves a cached response when the request supports caching.
 * Otherwise it sends the call, retries connection failures, delivers the result on the main thread
 * and saves successful results back to the cache. execute is the suspending variant: it runs on
 * the IO dispatcher and neither reads nor writes the cache. Connection failures in both paths
 * become NXPError values from createConnectionError.
 */
package com.callalin.core_ktx.core.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * NXPNetworkManager
 * OkHttp를 기반으로 한 공통 API 요청 로직을 처리하는 추상 클래스입니다.
 * - Android OkHttp 인스턴스를 사용해 네트워크 요청을 수행합니다.
 * - Coroutine 및 Callback 기반 응답 처리 지원 (enqueue / execute)
 * - 응답 디시리얼라이제이션 및 에러 처리 포함
 *
 * 사용을 위해 상속해 handleResponse 메서드를 구현해야 합니다.
 *
 * deserializeRule: NXPError에서 사용할 수 있는 rule
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class NXPNetworkManager {

    companion object {
        /**
         * Fetches and decodes an image on the IO dispatcher with a newly built OkHttpClient. A
         * non-2xx status, a missing body or undecodable bytes come back as IOException failures,
         * and a malformed URL is caught as the IllegalArgumentException thrown by the request
         * builder.
         */
        suspend fun downloadBitmap(url: String): Result<Bitmap> {
            return try {
                val httpClient = OkHttpClient()
                val request = Request.Builder().url(url).build()

                withContext(Dispatchers.IO) {
                    httpClient.newCall(request).execute().use { response ->
                        val body = response.body
                        if (!response.isSuccessful || body == null) {
                            Result.failure(IOException("Failed to download image: ${response.message}"))
                        } else {
                            val bitmap = BitmapFactory.decodeStream(body.byteStream())
                            if (bitmap != null) {
                                Result.success(bitmap)
                            } else {
                                Result.failure(IOException("Failed to decode image"))
                            }
                        }
                    }
                }
            } catch (exception: IOException) {
                Result.failure(exception)
            } catch (exception: IllegalArgumentException) {
                Result.failure(exception)
            }
        }
    }

    /**
     * Subclasses override this to change how error JSON fields are rewritten before being parsed
     * as NXPError. The default object overrides nothing.
     */
    internal open val deserializeRule: NXPCustomDeserializeField = object : NXPCustomDeserializeField {}

    abstract fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T>

    @Suppress("UNCHECKED_CAST")
    internal open fun <T : NXPResponse> enqueue(
        nxpRequest: NXPRequest,
        responseType: Class<T>,
        callback: NXPNetworkCallback<T>
    ) {
        val okHttpCall = nxpRequest.asOKHttpCall()

        // A cached response skips the network. It is posted to the callback on the main thread,
        // and the method returns without sending the call.
        if (nxpRequest is NXPCacheable) {
            when (val cacheableResponse = nxpRequest.getCachedResponse()) {
                is NXPResponse -> {
                    try {
                        CoroutineScope(Dispatchers.Main).launch {
                            callback.onResponse(Result.success(cacheableResponse as T))
                        }
                        return
                    } catch (exception: Exception) {
                        // If delivering the cached value throws, the cache entry is dropped and
                        // the request falls through to the network.
                        nxpRequest.removeCacheResponse()
                        exception.printStackTrace()
                        ToyLog.e(
                            DefaultCategory.COMMON,
                            message = Unit.toString()
                        )
                    }
                }
            }
        }

        //5회 이상 호출 되지 않도록 카운트 처리
        var requestCount = 0

        okHttpCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {

                ToyLog.e(DefaultCategory.COMMON, "onFailure ${nxpRequest.path} $e")

                // The counter lives in the enclosing function, and the same callback object is
                // re-enqueued on each clone, so the count carries across retries. The call is
                // tried at most five times, and only the fifth failure reaches the callback.
                requestCount++
                if (requestCount < 5) {
                    call.clone().enqueue(this)
                    return
                }

                CoroutineScope(Dispatchers.Main).launch {
                    callback.onResponse(Result.failure(createConnectionError(nxpRequest, e)))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // handleResponse runs on OkHttp's callback thread. runBlocking then holds that
                // thread until the main-thread callback and the cache save have finished.
                val handleResponse = handleResponse(response, responseType, nxpRequest)

                //코루틴으로 한번 감싸줌. callback 끝나길 기다림.
                runBlocking {
                    launch(Dispatchers.Main) {
                        callback.onResponse(handleResponse)

                        //request only response 네트워크 온 경우만 캐시 저장.
                        if (handleResponse.isSuccess) {
                            // Only successful network results are cached, and only after the
                            // callback has run.
                            saveCacheIfNeeded(nxpRequest, handleResponse.getOrNull())
                        }
                    }
                }
            }
        })
    }

    /**
     * NXPCacheable에 캐시 저장
     */
    open fun <T : NXPResponse> saveCacheIfNeeded(
        nxpRequest: NXPRequest,
        responses: T?
    ) {
        if (nxpRequest !is NXPCacheable) return
        responses ?: return
        nxpRequest.saveCacheIfNeeded(responses)
    }

    internal open suspend fun <T : NXPResponse> execute(
        nxpRequest: NXPRequest,
        responseType: Class<T>
    ): Result<T> {
        return withContext(Dispatchers.IO) {
            try {
                // Unlike enqueue, a failed call is not retried. Only IOExceptions from the call
                // itself are converted here; exceptions raised while handling the response are
                // left to handleResponse, which CommonRequestManager turns into a parse error.
                val response: Response = nxpRequest.asOKHttpCall().execute()
                handleResponse(response, responseType, nxpRequest)
            } catch (e: IOException) {
                ToyLog.e(DefaultCategory.COMMON, "Error : ${nxpRequest.baseUrl} ${nxpRequest.path} $e")
                Result.failure(createConnectionError(nxpRequest, e))
            }
        }
    }
}
