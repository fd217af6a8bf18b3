package com.callalin.core_ktx.core.utils

object NXPApplicationInfoUtil {
    const val INDEX_OF_SERVICE_ID: Int = 0
    const val INDEX_OF_CLIENT_ID: Int = 1
    const val INDEX_OF_GAME_ID: Int = 2
    const val INDEX_OF_ANALYTICS_SERVICE_ID: Int = 3

    fun getValueOfServiceKeyAtIndex(manifestServiceKey: String, index: Int): String {
        // Trailing empty pieces are dropped, so "a.b.c." counts as three.
        val pieces = manifestServiceKey.split(".").dropLastWhile { it.isEmpty() }
            .toTypedArray()
        // Only three pieces are checked; index 3 needs a fourth piece or the array access throws.
        require(!(pieces.size < 3)) { "Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy" }
        require(!(pieces[index].length <= 0)) { "Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy" }
        return pieces[index]
    }
}
