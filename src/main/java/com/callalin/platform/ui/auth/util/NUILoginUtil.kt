/*
 * Maps login types to the icons, button backgrounds, button labels, type names and greeting texts
 * a login screen shows, and adds two small screen helpers. The methods that take an Int first turn
 * it into an NXToyLoginType with convertIntLoginTypeToEnumLoginType and then pick a resource in a
 * when; the greeting methods take the enum directly. Every text lookup goes through a context
 * returned by NUILocaleManager.localizedContext, so strings follow that locale rather than the
 * caller's context. A type a method does not list yields -1 for drawables and an empty string for
 * texts. The object holds no fields; for LoginTypeNXArena the label and greeting also depend on
 * two values from the NXToyCommonPreferenceController singleton.
 */
package com.callalin.platform.ui.auth.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.autofill.AutofillManager
import androidx.annotation.DrawableRes
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

object NUILoginUtil {
    /**
     * 로그인 변경 텍스트 방향 체크
     */
    @JvmStatic
    fun getOrientation(context: Context): Int {
        // Starts from the orientation in the current configuration, which can be portrait,
        // landscape or undefined; the check below can only turn it into portrait, never into
        // landscape.
        var orientation = context.resources.configuration.orientation

        val selectorBtnWidth = context.resources.getDimensionPixelSize(R.dimen.login_selector_login_button_width)
        val currentScreenWidth = context.resources.displayMetrics.widthPixels
        // Two selector buttons must fit side by side for the configured orientation to stand. For
        // example, with a 400px button dimension a 720px-wide screen gives 720 < 800, so portrait
        // is forced even on a landscape device; a 1080px screen keeps whatever the configuration
        // reported.
        if (currentScreenWidth < selectorBtnWidth * 2) {
            orientation = Configuration.ORIENTATION_PORTRAIT
        }
        return orientation
    }

    /**
     * 매개변수로 넘어온 로그인 타입에 해당하는 아이콘 resId 리턴
     * @param [loginType]
     * - [NXToyLoginType] 정보
     * @return 아이콘 리소스 ID
     *
     */
    @DrawableRes
    @JvmStatic
    fun loginIconType(loginType: Int): Int {
        // Later branches compare against this enum value, so an Int the converter maps to a type
        // not listed below ends in the empty else branch.
        val convertLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
        // -1 marks "no icon"; it is returned unchanged when no branch matches, so a caller must
        // check for it before using the value as a drawable.
        var resId = -1

        when (convertLoginType) {
            NXToyLoginType.LoginTypeFaceBook -> {
                resId = R.drawable.ic_account_facebook
            }

            // LoginTypeGuest and LoginTypePlayNow share the guest icon here, while
            // getLoginSelectorResourceId gives LoginTypePlayNow no background.
            NXToyLoginType.LoginTypeGuest, NXToyLoginType.LoginTypePlayNow -> {
                resId = R.drawable.ic_account_guest
            }

            NXToyLoginType.LoginTypeGoogle -> {
                resId = R.drawable.ic_account_google
            }

            NXToyLoginType.LoginTypeGameCenter -> {
                resId = R.drawable.ic_account_playgame
            }

            NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXArena, NXToyLoginType.LoginTypeNXJapan -> {
                resId = R.drawable.ic_account_nexon
            }

            // The trailing comma before the arrow is allowed in Kotlin when-branch conditions;
            // both constants map to the same icon.
            NXToyLoginType.LoginTypeNaver,
            NXToyLoginType.LoginTypeNaverChannel,
            -> {
                resId = R.drawable.ic_account_naver
            }

            NXToyLoginType.LoginTypeTwitter -> {
                resId = R.drawable.ic_account_x
            }

            NXToyLoginType.LoginTypeApple -> {
                resId = R.drawable.ic_account_apple
            }

            NXToyLoginType.LoginTypeLine -> {
                resId = R.drawable.ic_account_line
            }

            NXToyLoginType.LoginTypeBeanfun -> {
                resId = R.drawable.ic_account_gamapass
            }

            else -> {}
        }
        // Types such as LoginTypeNexonPlay, LoginTypeKakao, LoginTypeMapleId and LoginTypePlayPark
        // have no branch above and come back as -1.
        return resId
    }

    /**
     * 매개변수로 넘어온 로그인 타입에 해당하는 배경 리소스 아이디 리턴
     *
     * @param loginType 로그인 타입
     * @return 로그인 타입에 해당하는 배경 리소스 아이디
     */
    @JvmStatic
    fun getLoginSelectorResourceId(loginType: Int): Int {
        // Same Int-to-enum step as loginIconType, but the branch list differs: this one adds
        // LoginTypeNexonPlay and drops LoginTypePlayNow.
        val convertLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
        // -1 stays the result for any type without a branch, so callers must test for it before
        // setting a background.
        var resId = -1
        when (convertLoginType) {
            NXToyLoginType.LoginTypeFaceBook -> {
                resId = R.drawable.bg_signin_facebook_light
            }

            // Only LoginTypeGuest matches here; LoginTypePlayNow falls through to else and yields
            // -1.
            NXToyLoginType.LoginTypeGuest -> {
                resId = R.drawable.bg_signin_guest_light
            }
            NXToyLoginType.LoginTypeGoogle -> {
                resId = R.drawable.bg_signin_google_light
            }

            NXToyLoginType.LoginTypeGameCenter -> {
                resId = R.drawable.bg_signin_playgame_light
            }

            NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXArena, NXToyLoginType.LoginTypeNXJapan -> {
                resId = R.drawable.bg_signin_nexon_light
            }

            NXToyLoginType.LoginTypeNaver,
            NXToyLoginType.LoginTypeNaverChannel,
            -> {
                resId = R.drawable.bg_signin_naver_light
            }

            NXToyLoginType.LoginTypeTwitter -> {
                resId = R.drawable.bg_signin_x_light
            }

            NXToyLoginType.LoginTypeApple -> {
                resId = R.drawable.bg_signin_apple_light
            }

            NXToyLoginType.LoginTypeLine -> {
                resId = R.drawable.bg_signin_line_light
            }

            NXToyLoginType.LoginTypeBeanfun -> {
                resId = R.drawable.bg_signin_gamapass_light
            }

            // The only type with a background but no icon in loginIconType.
            NXToyLoginType.LoginTypeNexonPlay -> {
                resId = R.drawable.bg_signin_nexonplay_light
            }

            else -> {}
        }
        // Every drawable chosen above is one of the light variants; this method picks no other
        // variant.
        return resId
    }

    /**
     * 로그인 버튼 표시 텍스트 리턴
     *
     * @param [context]
     * @param [loginType]
     * - [NXToyLoginType] 정보
     * @return 버튼 텍스트 정보
     */
    @JvmStatic
    fun getLoginButtonDisplayText(context: Context, loginType: Int): String {
        // The localized context is built before the type is known, so it is created even when the
        // result is the empty string.
        val localizedContext = NUILocaleManager.localizedContext(context)
        val convertLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
        when (convertLoginType) {
            NXToyLoginType.LoginTypeFaceBook -> {
                return localizedContext.getString(R.string.npres_sign_in_facebook)
            }

            NXToyLoginType.LoginTypeGoogle -> {
                return localizedContext.getString(R.string.npres_sign_in_google)
            }

            NXToyLoginType.LoginTypeTwitter -> {
                return localizedContext.getString(R.string.npres_sign_in_twitter)
            }

            NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXJapan -> {
                return localizedContext.getString(R.string.npres_sign_in_nexon)
            }

            // LoginTypeNXArena is split from LoginTypeNXCom and LoginTypeNXJapan because its label
            // depends on stored region settings.
            NXToyLoginType.LoginTypeNXArena -> {
                val nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance()
                val useArenaCSByRegion = nxToyCommonPreferenceController.useArenaCSByRegion
                val initCountryFlag = nxToyCommonPreferenceController.initCountryFlag
                // Both conditions must hold: the arena region flag must be true and the stored
                // country flag must equal "JP"; a null flag fails the comparison and falls to the
                // shared label below.
                if (useArenaCSByRegion && "JP" == initCountryFlag) {
                    return localizedContext.getString(R.string.npres_sign_in_arena_jp)
                }
                return localizedContext.getString(R.string.npres_sign_in_nexon)
            }

            NXToyLoginType.LoginTypeNaver,
            NXToyLoginType.LoginTypeNaverChannel,
            -> {
                return localizedContext.getString(R.string.npres_sign_in_naver)
            }

            NXToyLoginType.LoginTypeGuest -> {
                return localizedContext.getString(R.string.npres_sign_in_guest)
            }

            NXToyLoginType.LoginTypeGameCenter -> {
                return localizedContext.getString(R.string.npres_sign_in_gamecenter)
            }

            NXToyLoginType.LoginTypeApple -> {
                return localizedContext.getString(R.string.npres_sign_in_apple)
            }

            NXToyLoginType.LoginTypeLine -> {
                return localizedContext.getString(R.string.npres_sign_in_line)
            }

            NXToyLoginType.LoginTypeBeanfun -> {
                return localizedContext.getString(R.string.npres_sign_in_gamania)
            }

            NXToyLoginType.LoginTypeNexonPlay -> {
                return localizedContext.getString(R.string.npres_sign_in_nexonplay)
            }

            // These three types reuse the nplogin_type_*_btn strings that getNameFromLoginType
            // returns, so their button label and type name are the same text.
            NXToyLoginType.LoginTypeKakao -> {
                return localizedContext.getString(R.string.nplogin_type_kakao_btn)
            }

            NXToyLoginType.LoginTypeMapleId -> {
                return localizedContext.getString(R.string.nplogin_type_mapleid_btn)
            }

            NXToyLoginType.LoginTypePlayPark -> {
                return localizedContext.getString(R.string.nplogin_type_playpark_btn)
            }

            else -> {}
        }
        // Reached only from the empty else branch, since every listed branch returns directly.
        return ""
    }

    /**
     * 매개변수로 넘어온 로그인 타입에 해당하는 이름 텍스트 리턴
     * @param [context]
     * @param [loginType]
     * - [NXToyLoginType] 정보
     * @return 로그인 타입 이름 텍스트 정보
     *
     */
    @JvmStatic
    fun getNameFromLoginType(context: Context, loginType: Int): String {
        // Unlike getLoginButtonDisplayText, LoginTypeNXArena here shares one name with
        // LoginTypeNXCom and LoginTypeNXJapan and reads no preferences.
        val localizedContext = NUILocaleManager.localizedContext(context)
        // Declared as val without an initializer; Kotlin accepts it because every branch,
        // including else, assigns it exactly once.
        val name: String
        when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            NXToyLoginType.LoginTypeFaceBook -> {
                name = localizedContext.getString(R.string.nplogin_type_facebook_btn)
            }

            NXToyLoginType.LoginTypeGuest -> {
                name = localizedContext.getString(R.string.nplogin_type_guest_btn)
            }

            NXToyLoginType.LoginTypeGoogle -> {
                name = localizedContext.getString(R.string.nplogin_type_gplus_btn)
            }

            NXToyLoginType.LoginTypeGameCenter -> {
                name = localizedContext.getString(R.string.nplogin_type_gamecenter_btn)
            }

            NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXArena, NXToyLoginType.LoginTypeNXJapan -> {
                name = localizedContext.getString(R.string.nplogin_type_nexon_btn)
            }

            NXToyLoginType.LoginTypeNaver,
            NXToyLoginType.LoginTypeNaverChannel,
            -> {
                name = localizedContext.getString(R.string.nplogin_type_naver_btn)
            }

            NXToyLoginType.LoginTypeTwitter -> {
                name = localizedContext.getString(R.string.nplogin_type_twitter_btn)
            }

            NXToyLoginType.LoginTypeApple -> {
                name = localizedContext.getString(R.string.nplogin_type_apple_signin_btn)
            }

            NXToyLoginType.LoginTypeLine -> {
                name = localizedContext.getString(R.string.nplogin_type_line_btn)
            }

            NXToyLoginType.LoginTypeBeanfun -> {
                name = localizedContext.getString(R.string.nplogin_type_beanfun_btn)
            }

            NXToyLoginType.LoginTypeKakao -> {
                name = localizedContext.getString(R.string.nplogin_type_kakao_btn)
            }

            NXToyLoginType.LoginTypeMapleId -> {
                name = localizedContext.getString(R.string.nplogin_type_mapleid_btn)
            }

            NXToyLoginType.LoginTypePlayPark -> {
                name = localizedContext.getString(R.string.nplogin_type_playpark_btn)
            }

            else -> {
                // Any type without a branch, such as LoginTypePlayNow or LoginTypeNexonPlay, gets
                // an empty name.
                name = ""
            }
        }
        return name
    }

    /**
     * 매개변수로 넘어온 로그인 Type 에 해당하는 사용자 이름 텍스트 리턴
     *
     * @param context    [Context]
     * @param loginType  [NXToyLoginType] 정보
     * @param userName   사용자 이름
     * @param locale     텍스트 언어 (null 이면 기기 언어)
     * @return 로그인 타입별 사용자 이름 텍스트 정보
     */
    @JvmStatic
    fun getUserNameAsLoginTypeText(
        context: Context,
        loginType: NXToyLoginType,
        userName: String,
        locale: NXPLocale.LOCALE?,
    ): String {
        // A null locale falls back to the device locale from NXPDevice, so the text language never
        // depends on the caller's context locale alone.
        val localizedContext = NUILocaleManager.localizedContext(
            context = context,
            locale = locale ?: NXPDevice.getLocale(),
        )

        // Stays empty for types without a branch; this overload has no LoginTypeBeanfun branch,
        // while the two-argument overload below has one.
        var text = ""
        when (loginType) {
            NXToyLoginType.LoginTypeFaceBook -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_facebook),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeGoogle -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_google),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeTwitter -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_twitter),
                    userName,
                )
            }

            // Each String.format call uses the Java default locale for formatting and fills the
            // template's argument with userName; a template with more argument specifiers than the
            // one value passed would make String.format throw.
            NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXJapan -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_nxcom),
                    userName,
                )
            }

            // Same region rule as in getLoginButtonDisplayText: the arena-specific greeting needs
            // the region flag set and the country flag equal to "JP", otherwise the LoginTypeNXCom
            // greeting is used.
            NXToyLoginType.LoginTypeNXArena -> {
                val nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance()
                val useArenaCSByRegion = nxToyCommonPreferenceController.useArenaCSByRegion
                val initCountryFlag = nxToyCommonPreferenceController.initCountryFlag
                if (useArenaCSByRegion && "JP" == initCountryFlag) {
                    text = String.format(
                        localizedContext.getString(R.string.nplogin_login_text_msg_arena_jp),
                        userName,
                    )
                } else {
                    text = String.format(
                        localizedContext.getString(R.string.nplogin_login_text_msg_nxcom),
                        userName,
                    )
                }
            }

            NXToyLoginType.LoginTypeNaver,
            NXToyLoginType.LoginTypeNaverChannel,
            -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_naver),
                    userName,
                )
            }

            // The guest greeting is taken as is and never formatted, so userName is ignored for
            // guests.
            NXToyLoginType.LoginTypeGuest -> {
                text = localizedContext.getString(R.string.nplogin_login_text_msg_guest)
            }

            // LoginTypePlayNow gets its own greeting here, although it shares the guest icon in
            // loginIconType.
            NXToyLoginType.LoginTypePlayNow -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_playnow),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeGameCenter -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_gamecenter),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeApple -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_apple),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeLine -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_line),
                    userName,
                )
            }

            else -> {}
        }
        // Returns the empty string when no branch matched.
        return text
    }

    /**
     * 매개변수로 넘어온 로그인 Type 에 해당하는 사용자 이름 텍스트 리턴
     *
     * @param context    [Context]
     * @param loginType  [NXToyLoginType] 정보
     * @param name       사용자 이름 (null 이면 빈 문자열)
     * @return 로그인 타입별 사용자 이름 텍스트 정보
     */
    @JvmStatic
    fun getUserNameAsLoginTypeText(context: Context, loginType: NXToyLoginType, name: String?): String {
        // This overload always uses the context's default localization and takes no locale
        // argument, unlike the overload above.
        val localizedContext = NUILocaleManager.localizedContext(context)

        // A null name becomes an empty string, so for example a LoginTypeGoogle greeting is still
        // formatted, with an empty value in place of the name.
        val userName = name ?: ""

        var text = ""
        when (loginType) {
            NXToyLoginType.LoginTypeFaceBook -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_facebook),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeGoogle -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_google),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeTwitter -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_twitter),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXJapan -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_nxcom),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeNXArena -> {
                val nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance()
                val useArenaCSByRegion = nxToyCommonPreferenceController.useArenaCSByRegion
                val initCountryFlag = nxToyCommonPreferenceController.initCountryFlag
                if (useArenaCSByRegion && "JP" == initCountryFlag) {
                    text = String.format(
                        localizedContext.getString(R.string.nplogin_login_text_msg_arena_jp),
                        userName,
                    )
                } else {
                    text = String.format(
                        localizedContext.getString(R.string.nplogin_login_text_msg_nxcom),
                        userName,
                    )
                }
            }

            NXToyLoginType.LoginTypeNaver,
            NXToyLoginType.LoginTypeNaverChannel,
            -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_naver),
                    userName,
                )
            }

            // As in the other overload, the guest text is used without formatting, so name has no
            // effect.
            NXToyLoginType.LoginTypeGuest -> {
                text = localizedContext.getString(R.string.nplogin_login_text_msg_guest)
            }

            NXToyLoginType.LoginTypePlayNow -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_playnow),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeGameCenter -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_gamecenter),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeApple -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_apple),
                    userName,
                )
            }

            NXToyLoginType.LoginTypeLine -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_line),
                    userName,
                )
            }

            // LoginTypeBeanfun is handled only in this overload; the locale-taking overload
            // returns an empty string for it.
            NXToyLoginType.LoginTypeBeanfun -> {
                text = String.format(
                    localizedContext.getString(R.string.nplogin_login_text_msg_beanfun),
                    userName,
                )
            }

            else -> {}
        }
        // Empty for any type without a branch above.
        return text
    }

    /**
     * 자동완성 기능을 통해 입력된 아이디/패스워드 정보를 자동완성 서비스에 전달하여 저장하도록 요청
     * @param [activity]
     * - [Activity]
     */
    @JvmStatic
    fun saveAccountInfoToAutofillService(activity: Activity) {
        // getSystemService can return null when the autofill service is unavailable, so the
        // manager is typed as nullable.
        val autofillManager: AutofillManager? = activity.getSystemService(AutofillManager::class.java)
        autofillManager?.apply {
            // commit ends the current autofill context for this activity, which lets the autofill
            // framework offer to save the entered account fields; nothing happens when the manager
            // is null.
            commit()
        }
    }

}
