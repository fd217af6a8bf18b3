// Stand-in for the Facebook SDK's App Events logger (an analytics service, not rebuilt): events are
// written to the device log.
package com.facebook.appevents

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {
    fun logPurchase(amount: BigDecimal, currency: Currency, parameters: Bundle? = null) =
        log("purchase $amount $currency $parameters")

    @JvmOverloads fun logEvent(name: String, parameters: Bundle? = null) = log("$name $parameters")

    @JvmOverloads fun logEvent(name: String, valueToSum: Double, parameters: Bundle? = null) = log("$name $valueToSum $parameters")

    fun logPurchase(amount: BigDecimal, currency: Currency) = logPurchase(amount, currency, null)

    private fun log(event: String) { Log.d("AppEventsLogger", event) }

    companion object {
        /**
         * The context is not used here, where the Facebook SDK ties the logger to it.
         */
        @JvmStatic fun newLogger(context: Context) = AppEventsLogger()
        @JvmStatic fun activateApp(application: Application) = Log.d("AppEventsLogger", "activateApp")
    }
}
