package com.callalin.core_ktx.core.extensions

import com.callalin.core_ktx.core.utils.NXPDisplayUtil

/** dp to px on the system display (NXPDisplayUtil.dpToPx). */
fun Float.dpToPx(): Float = NXPDisplayUtil.dpToPx(this)
