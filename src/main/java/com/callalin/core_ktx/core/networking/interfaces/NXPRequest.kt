/*
 * Extension functions on NXPRequest that turn a request into an OkHttp Call ready to run.
 * asOKHttpCall joins baseUrl, path and the query from assembledParameters. It attaches the body
 * from getRequestBody only for methods OkHttp says need one, and adds the headers merged by
 * combineHeaders. It logs a summary and returns a call from the shared NXPOkHttp client without
 * running it. For methods that need a body, requestValues become the body and never the query, so
 * one request never carries both. assembledPaths separately flattens pathVariable pairs into a
 * slash-joined string.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.NXPOkHttp
import com.callalin.core_ktx.core.networking.rpcs.NXPRequestKeys
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.Games
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod
import java.net.URLEncoder

/**
 * asOKHttpCall
 *
 * @return Call
 */
fun NXPRequest.asOKHttpCall(): Call {
    // For a GET with requestValues {a=1, b="x y"} this yields baseUrl + path + "?a=1&b=x+y"; for
    // POST the query part is empty.
    val requestUrl = this.baseUrl + this.path + this.assembledParameters()
    val requestBuilder = Request.Builder().url(requestUrl)
    val requestMethod = httpMethod.name
    // OkHttp's requiresRequestBody is true for POST, PUT and PATCH but not DELETE, so DELETE takes
    // the else branch and its values go into the URL; Request.Builder.method rejects a null body
    // for POST/PUT/PATCH, so those requests need non-null requestValues.
    val method = if (HttpMethod.requiresRequestBody(httpMethod.name)) {
        // No media type is given to toRequestBody; the content type reaches the server only
        // through the Content-Type header added below.
        val requestBytes = getRequestBody()?.let { it.toRequestBody() }
        requestBuilder.method(requestMethod, requestBytes)
    } else {
        requestBuilder.method(requestMethod, null)
    }
    val headers = combineHeaders()
    // Each value is stringified, so a null header value is sent as the text "null"; addHeader
    // appends rather than replaces.
    headers.forEach {
        method.addHeader(it.key, it.value.toString())
    }

    val request = method.build()
    val okHttpCall = NXPOkHttp.client.newCall(request)

    val method2Url = "$httpMethod $requestUrl"
    val requestHeaders = "header:" + NXPJsonUtil.toJsonString(headers)
    val requestValues =
        if (this.httpMethod == NXPHttpMethod.POST
            || this.httpMethod == NXPHttpMethod.PUT
            || this.httpMethod == NXPHttpMethod.PATCH
            || this.httpMethod == NXPHttpMethod.DELETE
        ) "body: " + NXPJsonUtil.toJsonString(this.requestValues)
        else ""
    val logMessage =
        "### ${this::class.simpleName} : \n$method2Url\n$requestHeaders\n$requestValues"

    ToyLog.dd(logMessage)

    return okHttpCall
}

/**
 * combineHeaders
 * default header + additional headers
 * @return Map<String, Any?>
 */
private fun NXPRequest.combineHeaders(): Map<String, Any?> {
    val combinedHeaders = mutableMapOf<String, Any?>()

    // Put order sets precedence: additionalHeaders override headers, and the Content-Type and
    // session/game entries below always overwrite any same-named entries the request supplied.
    combinedHeaders.putAll(this.headers)
    this.additionalHeaders?.let { combinedHeaders.putAll(it) }
    combinedHeaders[NXPRequestKeys.CONTENT_TYPE_HEADER_FIELD_NAME] = contentType

    val games: GameIdentifiers = Games.getInstance()
    val credential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential
    val serviceId: String = NXPApplicationConfigManager.getInstance().serviceId

    combinedHeaders[NXPRequestKeys.GID_HEADER_FIELD_NAME] = serviceId
    // orEmpty makes a missing guid or game id an empty string, so these headers are always sent,
    // possibly blank.
    combinedHeaders[NXPRequestKeys.GUID_HEADER_FIELD_NAME] = credential.guid.orEmpty()
    combinedHeaders[NXPRequestKeys.GSID_HEADER_FIELD_NAME] = games.nxcmdServerID.orEmpty()
    combinedHeaders[NXPRequestKeys.GCID_HEADER_FIELD_NAME] = games.characterID.orEmpty()
    combinedHeaders[NXPRequestKeys.WORLD_ID_HEADER_FIELD_NAME] = games.worldID.orEmpty()
    combinedHeaders[NXPRequestKeys.CHANNEL_ID_HEADER_FIELD_NAME] = games.channelID.orEmpty()
    // Any User-Agent from headers is replaced by the stored preference value with a fixed OkHttp
    // suffix appended.
    combinedHeaders[NXPRequestKeys.USER_AGENT_FIELD_NAME] =
        "${NXToyCommonPreferenceController.getInstance().userAgent} okhttp/4.10.0"

    return combinedHeaders
}

/**
 * getRequestBody
 *
 *  NXPEncryptable data
 * @return bytes
 */
fun NXPRequest.getRequestBody(): ByteArray? {
    val values = this.requestValues
    // Null values mean no body; asOKHttpCall passes that null straight to Request.Builder.method.
    if (values == null) {
        return null
    }
    // Encryptable requests produce their own bytes from the values; otherwise the JSON text goes
    // through orEmptyJsonString and is encoded as UTF-8.
    return if (this is NXPEncryptable) {
        this.encryptData(values)
    } else {
        NXPJsonUtil.toJsonString(values).orEmptyJsonString().toByteArray()
    }
}

/**
 * assembledPaths
 *
 * @return String
 */
fun NXPRequest.assembledPaths(): String = buildString {
    // Pairs [("users","7"), ("items","3")] give "users/7/items/3": no leading or trailing slash;
    // null or empty pathVariable gives "".
    this@assembledPaths.pathVariable?.forEachIndexed { index, pair ->
        val toAppend = if (index != this@assembledPaths.pathVariable!!.size - 1)
            "${pair.first}/${pair.second}/"
        else
            "${pair.first}/${pair.second}"
        append(toAppend)
    }
}

/**
 * assembledParameters
 *
 * @return String
 */
fun NXPRequest.assembledParameters(): String = buildString {
    // Body-carrying methods get an empty query string because their values are sent in
    // getRequestBody instead.
    if (HttpMethod.requiresRequestBody(this@assembledParameters.httpMethod.name)) {
        ToyLog.dd("${this@assembledParameters::class.simpleName}(${this@assembledParameters.httpMethod.name}) does not require url parameters")
        return@buildString
    }
    // Each entry is written as key=value, in the map's iteration order. Values are URL-encoded.
    this@assembledParameters.requestValues?.entries?.forEachIndexed { index, entry ->
        val mark = if (index == 0) "?" else "&"
        // With {q="a b", n=2} the result is "?q=a+b&n=2"; a null value is encoded as the text
        // "null".
        append("$mark${entry.key}=${URLEncoder.encode(entry.value.toString(), "UTF-8")}")
    }
}
