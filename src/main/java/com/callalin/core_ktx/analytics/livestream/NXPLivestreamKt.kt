package com.callalin.core_ktx.analytics.livestream
