/*
 * Holds the display style of a push notification as a single StyleType, built from an integer code
 * through the secondary constructor and carried as a Parcelable by enum name.
 */
package com.callalin.platform.ui.push.model

import android.os.Parcel
import android.os.Parcelable

/**
 * NUINotificationStyleInfo
 *
 * Nexon User Interface
 *
 */
internal data class NUINotificationStyleInfo(
    val styleType: StyleType
) : Parcelable {

    enum class StyleType(val type: Int) {
        Normal(0),
        Image(1),
        Video(2),
        GIF(3),
        Banner(4);

        companion object {
            // Unknown codes fall back to Normal
            fun of(type: Int): StyleType {
                return values().find { it.type == type } ?: Normal
            }
        }
    }

    /**
     * Lets callers pass a raw code directly, e.g. 4 gives Banner and 9 gives Normal.
     */
    constructor(typeCode: Int) : this(
        StyleType.of(typeCode),
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(styleType.name)
    }

    /**
     * The named companion doubles as the static CREATOR Android requires; reading uses valueOf, so
     * an unknown or null name throws instead of defaulting to Normal.
     */
    companion object CREATOR : Parcelable.Creator<NUINotificationStyleInfo> {

        override fun createFromParcel(parcel: Parcel): NUINotificationStyleInfo {
            return NUINotificationStyleInfo(StyleType.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<NUINotificationStyleInfo?> {
            return arrayOfNulls(size)
        }
    }
}
