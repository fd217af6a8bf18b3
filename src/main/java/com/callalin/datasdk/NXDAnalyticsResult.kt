package com.callalin.datasdk

/** The result handed to a data SDK callback: success, or an error code and text. */
class NXDAnalyticsResult {
    var isSuccess: Boolean = false
    var errorCode: Int = 0
    var errorText: String = ""
}
