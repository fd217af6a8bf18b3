/*
 * Supplies one store UUID per process. On first companion access it reads the UUID saved in
 * NXPStorePreference, or generates a random one, then writes the value back.
 * NXPStorePreference.initialize must run before that first access; otherwise the stored value is
 * not seen, a new UUID is created, and its save returns false.
 */
package com.callalin.core_ktx.store

import com.callalin.core_ktx.core.log.ToyLog

import java.util.UUID

/**
 * store 모듈에서 설정해야 할 UUID를 발급
 * - 영속적으로 UUID를 사용해야 하기에 미리 SharedPreference에 저장하고
 * - 다시 storeModuel에서 사용할 수 있도록 static 한 값으로 처리
 */
class NXPStoreUUID {
    companion object {
        /**
         * Computed once, when the companion is initialized; getUuid always returns this cached
         * value, even if the preference changes later.
         */
        private val uuid: String = NXPStoreUUID().getNexonStoreUUID().also {
            ToyLog.dd("storeUUID:$it")
        }
        fun getUuid(): String = uuid
    }

    private fun getNexonStoreUUID(): String {
        val preferenceUUIDValue = getPreferenceUUID()
        return if (preferenceUUIDValue != null) {
            // Saving an already stored value just rewrites the same string, and the result is only
            // logged.
            save(preferenceUUIDValue)
            preferenceUUIDValue
        } else {
            val uuidValue = getRandomUUID()
            save(uuidValue)
            uuidValue
        }
    }

    private fun getPreferenceUUID(): String? {
        val preferenceUUID: String = NXPStorePreference.getUuid()
        // An empty result, which is also what NXPStorePreference returns before initialize, counts
        // as no stored UUID.
        return if (preferenceUUID.isEmpty()) null else {
            ToyLog.dd("get storeUUID form Preference.")
            preferenceUUID
        }
    }

    private fun getRandomUUID(): String {
        ToyLog.dd("create storeUUID.")
        return UUID.randomUUID().toString()
    }

    private fun save(uuid: String) {
        if (uuid.isNotEmpty()) {
            val result = setValue(uuid)
            ToyLog.dd("Save StoreUUID for Preference. result:$result")
        }
    }

    private fun setValue(value: String): Boolean {
        return NXPStorePreference.setUUID(value)
    }
}
