/*
 * Exposes the state of a primary-platform update as observable fields for data binding. Each call
 * launches a coroutine on the main thread that sets isInProgress while
 * NXPAuth.updatePrimaryPlatform runs. It then publishes either the new platform type or an
 * NUIError.
 */
package com.callalin.platform.ui.auth.ial.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NUIPrimaryPlatformViewModel {

    val isInProgress = ObservableBoolean(false)
    val error = ObservableField<NUIError>()
    val primaryPlatformType = ObservableField<String>()

    fun updatePrimaryPlatform(ppToken: String, platformType: String, platformUserID: String) {
        // A new MainScope is created per call, so overlapping calls run independently and may
        // finish in any order.
        MainScope().launch {
            isInProgress.set(true)

            val result = NXPAuth.updatePrimaryPlatform(ppToken, platformType, platformUserID)

            // Progress is cleared before the result is examined, so both the success and the
            // failure path leave isInProgress false.
            isInProgress.set(false)

            when {
                result.isSuccess -> {
                    primaryPlatformType.set(platformType)
                }
            }

            result.exceptionOrNull()?.let {
                val error = it as NXPError
                this@NUIPrimaryPlatformViewModel.error.set(NUIError(error.errorCode, error.errorText ?: "", error.errorDetail ?: ""))
            }
        }
    }

}
