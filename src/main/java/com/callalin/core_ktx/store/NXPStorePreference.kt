/*
 * Keeps two store strings, a OneStore license key and a UUID, in a private SharedPreferences file
 * through a nested wrapper that initialize creates. Until initialize runs, getters return an empty
 * string and setters return false. The setters also refuse null or empty values and write
 * synchronously.
 */
package com.callalin.core_ktx.store

import android.content.Context
import android.content.SharedPreferences

/**
 * :core:ktx 모듈에 존재하나 역할상 store 모듈의 영역에 가까움.
 * store 모듈에서 필요로하는 정보들을 위한 Preference Object
 */
object NXPStorePreference {

    private const val ONESTORE_LICENSE_KEY = "com.callalin.platform.store.internal.ONESTORE_LICENSE"
    private const val UUID_KEY = "com.callalin.platform.store.internal.uuid"

    /**
     * Null until initialize runs, so every accessor below goes through a safe call with a
     * fallback.
     */
    private var preference: StorePreference? = null
    /**
     * Calling this again replaces the wrapper, but each wrapper opens the same named file, so
     * stored values carry over.
     */
    fun initialize(context: Context) {
        preference = StorePreference(context)
    }

    fun getLicenseKeyForOneStore(): String {
        return preference?.getString(ONESTORE_LICENSE_KEY, "") ?: ""
    }

    fun setLicenseKeyForOneStore(licenseKey: String): Boolean {
        return preference?.putString(ONESTORE_LICENSE_KEY, licenseKey) ?: false
    }

    fun getUuid(): String {
        return preference?.getString(UUID_KEY, "") ?: ""
    }

    fun setUUID(uuid: String): Boolean {
        return preference?.putString(UUID_KEY, uuid) ?: false
    }

    private class StorePreference(context: Context) {
        private val preference: SharedPreferences =
            context.getSharedPreferences(
                "com.callalin.platform.store.internal.preferences.APP_SETTINGS",
                Context.MODE_PRIVATE
            )

        fun getString(key: String, defaultValue: String? = null): String? {
            return preference.getString(key, defaultValue)
        }

        fun putString(key: String, value: String?): Boolean {
            // Null or empty values are rejected without touching storage, so a stored value cannot
            // be cleared through this method.
            if (!value.isNullOrEmpty()) {
                // commit writes synchronously and returns whether the write succeeded, and that
                // result is passed up to the setters.
                return preference.edit().putString(key, value).commit()
            }
            return false
        }
    }
}
