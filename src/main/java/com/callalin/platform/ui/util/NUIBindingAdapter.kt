package com.callalin.platform.ui.util

import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.ui.auth.util.NUILoginUtil

/** Texts the platform's views show for a session. */
object NUIBindingAdapter {
    /** "Signed in with <provider>" text of the login type, naming the user (e.g. the masked e-mail). */
    @JvmStatic
    fun getLoginTypeFormatText(context: Context, loginType: Int, userName: String?): String =
        NUILoginUtil.getUserNameAsLoginTypeText(
            context, NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType), userName
        )
}
