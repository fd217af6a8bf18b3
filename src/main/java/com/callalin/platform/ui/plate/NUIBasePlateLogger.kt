/*
 * Builds JSON log events for a base plate and hands each one to the subclass's send. init must run
 * first: it fills a shared base map with a hashed session id, the group and the plate title.
 * onDisplay, onRecipeClick and onDismiss each copy that map, add an action value (plus recipe
 * fields for clicks) and send the serialized string. Calling an event method before init throws,
 * because baseMap is lateinit.
 */
package com.callalin.platform.ui.plate

import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.plate.model.NUIPlate
import com.callalin.platform.ui.plate.model.NUIRecipe

/**
 * 베이스 플레이트 로그 기록을 위한 클래스
 * - 플레이트 표시 시, 레시피 클릭 시, 플레이트 닫기 시 로그 기록
 * - 로그 형식은 json 형식
 * - 로그 키값은 상수로 정의
 */

internal abstract class NUIBasePlateLogger {
    companion object {
        private const val KEY_PLATE_GROUP = "group"
        private const val KEY_PLATE_TITLE = "title"
        private const val KEY_PLATE_ACTION = "action"
        private const val KEY_RECIPE_CODE = "recipe"
        private const val KEY_RECIPE_TITLE = "recipename"
        private const val KEY_SESSION_ID = "contentsessionid"

        private const val VALUE_ACTION_DISPLAY = "baseplateopened"
        private const val VALUE_ACTION_CLICK = "recipe"
        private const val VALUE_ACTION_DISMISS = "baseplateclosed"
    }

    /**
     * Receives each serialized event; it is not called when serialization returns null.
     */
    protected abstract fun send(log: String)

    private lateinit var baseMap: MutableMap<String, String>

    /**
     * 유저 ID + timestamp를 sha512로 해싱하여 세션 ID로 사용
     */
    internal fun init(group: Int, plate: NUIPlate) {
        // The session id is SHA-512 of the user id followed by the current millis; with no session
        // the user id part is empty, so each init call normally yields a different id.
        baseMap = mutableMapOf(
            KEY_SESSION_ID to NXCrypto.sha512(((NXToySessionManager.getInstance().session?.userId?.toString()
                ?: "") + System.currentTimeMillis()).toByteArray()),
            KEY_PLATE_GROUP to group.toString(),
            KEY_PLATE_TITLE to plate.title,
        )
    }

    internal fun onDisplay() {
        // Copying with toMutableMap leaves baseMap unchanged, so one event's action never leaks
        // into the next.
        val json = NXPJsonUtil.toJsonString(baseMap.toMutableMap().apply {
            put(KEY_PLATE_ACTION, VALUE_ACTION_DISPLAY)
        })
        // A null result from toJsonString drops the event without sending.
        json?.let(::send)
    }

    fun onRecipeClick(recipe: NUIRecipe) {
        val json = NXPJsonUtil.toJsonString(baseMap.toMutableMap().apply {
            put(KEY_RECIPE_CODE, recipe.code)
            put(KEY_RECIPE_TITLE, recipe.title)
            // This action value has the same text as the recipe code key, but the two sit under
            // different keys, so both are kept.
            put(KEY_PLATE_ACTION, VALUE_ACTION_CLICK)
        })
        json?.let(::send)
    }

    internal fun onDismiss() {
        val json = NXPJsonUtil.toJsonString(baseMap.toMutableMap().apply {
            put(KEY_PLATE_ACTION, VALUE_ACTION_DISMISS)
        })
        json?.let(::send)
    }
}
