/*
 * Asks Google Play to show its in-app review dialog over the given activity and only logs the
 * outcome, never returning it to the caller. Fetching review info and launching the flow are two
 * asynchronous steps chained through listeners.
 */
package com.callalin.platform.ui.store.vendor.google.review

import android.app.Activity
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreLog

class GoogleStoreReviewManager {
    companion object {
        fun requestStoreReview(activity: Activity) {
            try {
                // Throws ClassNotFoundException when the Play review library is absent at runtime,
                // so the first catch logs it before any review call is made.
                Class.forName("com.google.android.play.core.review.ReviewManager")
                NUIStoreLog.dd("requestStoreReview()")
                val manager = ReviewManagerFactory.create(activity)
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val reviewInfo = task.result
                        NUIStoreLog.dd("OnComplete() reviewInfo = ${reviewInfo.describeContents()}")
                        // Launching needs the ReviewInfo from the first step, so it can only run
                        // inside this listener.
                        val flow = manager.launchReviewFlow(activity, reviewInfo)
                        flow.addOnCompleteListener {
                            NUIStoreLog.d(Store.VENDOR, "requestStoreReview() call was successful.")
                        }
                        flow.addOnFailureListener {
                            NUIStoreLog.e(Store.VENDOR, "requestStoreReview() call was failed.")
                        }
                    } else {
                        // A failure that is not a ReviewException leaves errorCode null, and the
                        // log shows null.
                        val reviewException = task.exception as? ReviewException
                        val errorCode = reviewException?.errorCode
                        NUIStoreLog.e(Store.VENDOR, "requestStoreReview() call was failed. message[$errorCode]")
                    }
                }
            } catch (e: ClassNotFoundException) {
                NUIStoreLog.e(Store.VENDOR, "requestStoreReview() ClassNotFoundException[${e.localizedMessage}]")
            } catch (e: ClassCastException) {
                NUIStoreLog.e(Store.VENDOR, "requestStoreReview() ClassCastException[${e.localizedMessage}]")
            } catch (e: Throwable) {
                NUIStoreLog.e(Store.VENDOR, "requestStoreReview() Throwable[${e.localizedMessage}]")
            }
        }
    }
}
