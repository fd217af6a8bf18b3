/*
 * Receives a fragment's single result: either a success value or an NUIError.
 */
package com.callalin.platform.ui.base

import com.callalin.platform.ui.model.NUIError

interface NUIFragmentCallback {

    fun onSuccess(result: Any)
    fun onFailure(error: NUIError)
}
