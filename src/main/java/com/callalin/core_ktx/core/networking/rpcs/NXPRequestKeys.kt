/*
 * Shared string constants naming HTTP header fields, with a few fixed header values, used when
 * building request headers. combineHeaders in NXPRequest reads the Content-Type, gid, guid,
 * game-info and User-Agent names. It fills each of these from session, config or game state,
 * overwriting any value the request set itself.
 */
package com.callalin.core_ktx.core.networking.rpcs

object NXPRequestKeys {
    const val SERVICE_ID_HEADER_FIELD_NAME = "svcID"
    const val CHARSET_HEADER_FIELD_NAME = "charset"
    /**
     * Value paired with the charset name above.
     */
    const val CHARSET_HEADER_FIELD_VALUE = "utf-8"
    const val APP_ID_HEADER_FIELD_NAME = "appId"
    const val APP_VERSION_HEADER_FIELD_NAME = "app-ver"
    const val OS_TYPE_HEADER_FIELD_NAME = "os"
    const val OS_VERSION_HEADER_FIELD_NAME = "osVersion"
    const val GUID_HEADER_FIELD_NAME = "guid"
    const val CLIENT_TYPE_HEADER_FIELD_NAME = "client-type"
    /**
     * Value paired with the client-type name above.
     */
    const val CLIENT_TYPE_HEADER_FIELD_VALUE = "toy-sdk"
    const val TOKEN_HEADER_FIELD_NAME = "token"
    const val UUID_HEADER_FIELD_NAME = "uuid"
    const val UUID2_HEADER_FIELD_NAME = "uuid2"
    const val GAID_HEADER_FIELD_NAME = "gaid"
    const val IDFV_HEADER_FIELD_NAME = "idfv"
    const val ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid"
    const val ACCEPT_HEADER_FIELD_NAME = "Accept"
    /**
     * Value paired with the Accept name.
     */
    const val APPLICATION_JSON_HEADER_VALUE = "application/json"
    const val NPPARAMS_HEADER_FIELD_NAME = "npparams"
    const val NPTOKEN_HEADER_FIELD_NAME = "npToken"
    const val NPSN_HEADER_FIELD_NAME = "npsn"
    /**
     * combineHeaders fills this field with the service id from the application config, not with a
     * game id.
     */
    const val GID_HEADER_FIELD_NAME = "gid"
    /**
     * combineHeaders always sets this from the request's contentType.
     */
    const val CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type"
    const val TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone"
    const val LOCALE_HEADER_FIELD_NAME = "locale"
    const val MARKET_TYPE_HEADER_FIELD_NAME = "mk"
    const val GAME_TOKEN_HEADER_FIELD_NAME = "game_token"
    const val TOKEN_TYPE_HEADER_FIELD_NAME = "token_type"
    const val X_TOY_SERVICE_ID_HEADER_FIELD_NAME = "x-toy-service-id"
    const val AUTH_TOKEN_HEADER_FIELD_NAME = "auth-token"
    const val X_INFACE_API_KEY = "x-inface-api-key"
    /**
     * The name is the standard HTTP Authorization header.
     */
    const val X_INFACE_AUTHORIZATION = "Authorization"
    const val GAME_SERVER_CODE = "x-game-server-code"

    // field : game info
    const val GSID_HEADER_FIELD_NAME = "gsid"
    /**
     * This and the next two headers take the game's character, world and channel ids, sent as
     * empty strings when unset.
     */
    const val GCID_HEADER_FIELD_NAME = "gcid"
    const val WORLD_ID_HEADER_FIELD_NAME = "world_id"
    const val CHANNEL_ID_HEADER_FIELD_NAME = "channel_id"
    /**
     * combineHeaders always overwrites this field.
     */
    const val USER_AGENT_FIELD_NAME = "User-Agent"
    const val INITIAL_COUNTRY_HEADER_FIELD_NAME = "initialCountry"
    const val DEVICE_COUNTRY_HEADER_FIELD_NAME = "deviceCountry"
    const val ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry"
    const val ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage"
    const val APP_SET_ID_HEADER_FIELD_NAME = "appset-id"
    const val APP_SET_ID_SCOPE_HEADER_FIELD_NAME = "appset-scope"
    const val SDK_VERSION_HEADER_FIELD_NAME = "sdkVer"
    const val APP_VERSION_CODE_HEADER_FILED_NAME = "appVersionNumber"
    const val MCC_HEADER_FIELD_NAME = "mcc"
    const val MNC_HEADER_FIELD_NAME = "mnc"
    const val CARRIER_NAME_HEADER_FIELD_NAME = "carrierName"
    const val LANG_HEADER_FIELD_NAME = "lang"
    const val GAID_ENCODING_KEY = "NexonUser"
    const val MODEL_HEADER_FIELD_NAME = "model"
}
