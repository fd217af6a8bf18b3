/*
 * Models the action a push notification carries: an Action kind, an ActionType category and a
 * target URL. from builds it from a notification JSON object. It maps integer codes to enums and
 * picks the URL key by action and, for deep and app links, by the configured store type. The
 * result travels between Android components as a Parcelable, written and read in the fixed order
 * action, actionType, url, with enums stored by name.
 */
package com.callalin.platform.ui.push.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * NUINotificationActionInfo
 *
 * Nexon User Interface
 *
 */
internal data class NUINotificationActionInfo @JvmOverloads constructor(
    val action: Action,
    val actionType: ActionType = ActionType.NotDefined,
    val url: String = "",
) : Parcelable {

    enum class Action(val value: Int) {
        // 0: 웹
        WebLink(0),

        // 1: 딥링크
        DeepLink(1),

        // 2: 앱링크
        AppLink(2),

        AppLaunch(3),

        Upstream(4),

        // -2 영상
        Video(-2),

        // -1: 미정
        NotDefined(-1);

        companion object {
            /**
             * Any code not listed, e.g. 7, yields NotDefined instead of throwing; ActionType.of
             * behaves the same way for its codes.
             */
            fun of(value: Int): Action {
                return Action.values().find { it.value == value } ?: NotDefined
            }
        }
    }

    enum class ActionType(val type: Int) {
        // 0: 쪽지함
        MAIL(0),

        // 1: 거래소
        AUCTION(1),

        // 2: 인게임 상점
        SHOP(2),

        // 3: 인게임 공지
        NOTI(3),

        // 4: 커뮤니티
        COMMUNITY(4),

        // 5: 고객센터 문의하기
        CUSTOMER_CENTER(5),

        // 6: 기타
        ETC(6),

        // -1: 미정
        NotDefined(-1);

        companion object {
            fun of(type: Int): ActionType {
                return ActionType.values().find { it.type == type } ?: NotDefined
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Enums go by name, not by code, so createFromParcel's valueOf must find the same constant
     * names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action.name)
        parcel.writeString(actionType.name)
        parcel.writeString(url)
    }

    class Creator : Parcelable.Creator<NUINotificationActionInfo> {

        /**
         * Unlike of, valueOf has no fallback: an unknown name throws IllegalArgumentException, and
         * a null string fails the !! check.
         */
        override fun createFromParcel(parcel: Parcel): NUINotificationActionInfo {
            return NUINotificationActionInfo(
                Action.valueOf(parcel.readString()!!),
                ActionType.valueOf(parcel.readString()!!),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<NUINotificationActionInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NUINotificationActionInfo> = Creator()

        fun from(jsonObject: JsonObject): NUINotificationActionInfo {
            val action = Action.of(NXPJsonUtil.getIntFromJsonObject(jsonObject, "action"))
            // May be null; every branch that reads a URL dereferences it with !!, so such an
            // action without a urls object throws NullPointerException.
            val urlsJsonObject = jsonObject.getAsJsonObject("urls")

            // AppLaunch, Video and NotDefined fall to else and get an empty url.
            val url = when (action) {
                Action.WebLink -> urlsJsonObject!!.let { NXPJsonUtil.getStringFromJsonObject(it, "webUrl") }
                Action.DeepLink, Action.AppLink -> {
                    val storeType: String = NXPApplicationConfigManager.getInstance().getStoreType()

                    // Store type is compared case-insensitively, e.g. "Samsung" reads galaxyUrl;
                    // any store not listed gives an empty url.
                    when {
                        storeType.equals("samsung", true) -> urlsJsonObject!!.let { NXPJsonUtil.getStringFromJsonObject(it, "galaxyUrl") }
                        storeType.equals("one", true) -> urlsJsonObject!!.let { NXPJsonUtil.getStringFromJsonObject(it, "oneUrl") }
                        storeType.equals("google", true) -> urlsJsonObject!!.let { NXPJsonUtil.getStringFromJsonObject(it, "playUrl") }
                        else -> ""
                    }
                }
                Action.Upstream -> urlsJsonObject!!.let { NXPJsonUtil.getStringFromJsonObject(it, "upUrl") }
                else -> ""
            }

            val actionType = ActionType.of(NXPJsonUtil.getIntFromJsonObject(jsonObject, "actionType"))

            return NUINotificationActionInfo(
                action,
                actionType,
                url
            )
        }
    }
}
