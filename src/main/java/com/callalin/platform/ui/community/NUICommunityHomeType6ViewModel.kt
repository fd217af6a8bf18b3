/*
 * Builds the community home screen's data from one NUICommunityInfo: two banner lists without iOS
 * entries, the thread list, layout ratios and image URLs chosen by orientation. It also keeps
 * pager state and drives automatic paging of the main banner. startAutoScroll and stopAutoScroll
 * share autoScrollJob, so a running loop must be stopped before another can start.
 * getTargetPosition restores lastIndexOnPager or falls back to getCenterPosition.
 */
package com.callalin.platform.ui.community

import android.content.res.Configuration
import androidx.viewpager2.widget.ViewPager2

import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NUICommunityHomeType6ViewModel(communityInfo: NUICommunityInfo) {
    // mainBanner here means 'place1'
    internal val mainBanner: List<NUICommunityBanner> = communityInfo.communityHome?.place1?.banners?.filter {
        // The match ignores case, so "IOS" or "ios" banners are dropped too; a missing place or
        // banner list yields an empty list.
        !it.osType.equals("iOS", true)
    } ?: listOf()

    // subBanner here means 'place2'
    internal val subBanner: List<NUICommunityBanner> = communityInfo.communityHome?.place2?.banners?.filter {
        !it.osType.equals("iOS", true)
    } ?: listOf()

    internal val threads: List<NUICommunityThread> = communityInfo.communityHome?.place3?.threads ?: listOf()

    // prevent the viewpage position gone
    internal var lastIndexOnPager: Int = 0
    internal var subBannerTitle = ""
    internal var selectedSubBannerTitle = ""
    internal var selectedSubBannerBoardId = ""

    internal val isAutoScrollEnabled: Boolean = communityInfo.communityHome?.place1?.isRolling ?: false
    private val autoScrollAnimInterval = 5000L
    internal val randomLabelColor: List<Pair<String, String>> = mutableListOf(
        Pair("", "FF728577"),
        Pair("", "FF736b95"),
        Pair("", "FF6088A5"),
        Pair("", "FF966653")
    )
    private var autoScrollJob: Job? = null
    /**
     * Rounds the quotient up, e.g. ceilDiv(13, 6) = (13 + 5) / 6 = 3, and returns 0 for a
     * non-positive operand.
     */
    private fun ceilDiv(a: Int, b: Int): Int =
        if (a <= 0 || b <= 0) 0 else (a + b - 1) / b

    // ConstraintLayout dimension ratio of the main banner
    internal fun calcMainBannerRatio(orientation: Int) = if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        "H,540:201"
    else
        "H,313:263"

    // ConstraintLayout dimension ratio of the sub banner
    internal fun calcSubBannerRatio(orientation: Int) = if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        "H,540:30"
    else
        "H,313:60"

    internal fun startAutoScroll(mainBannerPager: ViewPager2) {
        // The job field is the only guard, so after stopAutoScroll clears it a later call starts a
        // fresh loop.
        if (autoScrollJob != null) return // prevent the duplicate page

        val bannerCount = mainBanner.size

        // auto scroll only runs with at least 7 banners
        if (bannerCount < 7
        ) {
            return
        }

        autoScrollJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                delay(autoScrollAnimInterval)

                val itemCount = mainBannerPager.adapter?.itemCount ?: 0 // prevent the out of index
                if (itemCount > 1) { // only move when there is more than one page
                    // Wraps to the first page, e.g. currentItem 4 with 5 items gives (4 + 1) % 5 =
                    // 0.
                    val nextIndex: Int = (mainBannerPager.currentItem + 1) % itemCount
                    withContext(Dispatchers.Main) {
                        mainBannerPager.setCurrentItem(nextIndex, true)
                    }
                }
                if (!isActive) break
            }
        }
    }

    internal fun stopAutoScroll() {
        autoScrollJob?.cancel()
        autoScrollJob = null
    }

    /**
     * Only portrait picks the vertical image; landscape and undefined orientations both get the
     * horizontal one, unlike the ratio methods, where only landscape is special.
     */
    internal fun selectBannerImageUrl(banner: NUICommunityBanner, orientation: Int): String? = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        banner.verticalImageUrl
    } else {
        banner.horizontalImageUrl
    }

    internal fun getCenterPosition(): Int {
        val divider: Int = if (mainBanner.isEmpty() || mainBanner.size < 6) {
            1
        } else {
            ceilDiv(mainBanner.size, 6)
        }
        if (divider == 0) return 0
        // start near the middle of the virtually infinite pager
        return 1073741823 - (1073741823 % divider) + lastIndexOnPager.coerceIn(0, divider - 1)
    }

    /**
     * Only a positive lastIndexOnPager is restored as is; zero or a negative value falls back to
     * the center position.
     */
    internal fun getTargetPosition(): Int = if (lastIndexOnPager > 0) lastIndexOnPager /* first, restore the previous position */ else getCenterPosition()
}
