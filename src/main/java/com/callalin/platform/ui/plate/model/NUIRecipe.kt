package com.callalin.platform.ui.plate.model

/**
 * An entry of a base plate. The SDK's own entries (account deletion, the Kakao account) are shown only where
 * the plate's recipe filter lets them; any other type is the game's, carrying its meta.
 */
sealed class NUIRecipe(val code: String, val title: String, val meta: String) {
    class KRPCAccountDeletion(title: String, meta: String) : NUIRecipe(TYPE_KRPC_ACCOUNT_DELETION, title, meta)

    class GlobalAccountDeletion(title: String, meta: String) : NUIRecipe(TYPE_GLOBAL_ACCOUNT_DELETION, title, meta)

    class KakaoAccount(title: String, meta: String) : NUIRecipe(TYPE_KAKAO_ACCOUNT, title, meta)

    class Meta(code: String, title: String, meta: String) : NUIRecipe(code, title, meta)

    companion object {
        const val TYPE_KRPC_ACCOUNT_DELETION = "krpcAccountDeletion"
        const val TYPE_GLOBAL_ACCOUNT_DELETION = "globalAccountDeletion"
        const val TYPE_KAKAO_ACCOUNT = "kakaoAccount"

        fun createWithMeta(type: String, title: String, metaType: String): NUIRecipe = when (type) {
            TYPE_KRPC_ACCOUNT_DELETION -> KRPCAccountDeletion(title, metaType)
            TYPE_GLOBAL_ACCOUNT_DELETION -> GlobalAccountDeletion(title, metaType)
            TYPE_KAKAO_ACCOUNT -> KakaoAccount(title, metaType)
            else -> Meta(type, title, metaType)
        }
    }
}
