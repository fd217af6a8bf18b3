package kr.co.callalin.toy.android.ui.board.adapter

/** Which banner list of the community home a banner row belongs to. */
enum class NUIBannerType {
    MAIN_BANNER,
    SUB_BANNER
}
