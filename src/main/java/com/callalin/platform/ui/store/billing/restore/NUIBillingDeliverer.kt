/*
 * Processes restored transactions one at a time from the head of the queue. Each one is sorted by
 * the delivery status that its order processing leaves behind. Finished items are kept and Refund
 * items are dropped. Any other status ends the walk and force-stops every item still queued.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import java.util.LinkedList

internal class NUIBillingDeliverer(private val untreatedTransactions: LinkedList<NUIStoreMutableTransaction>) {

    /**
     * Collects kept transactions across the recursive run calls and is returned as the final list.
     */
    private val resultTransactions = mutableListOf<NUIStoreMutableTransaction>()

    suspend fun start(): List<NUIStoreMutableTransaction> = run()

    suspend fun run(): List<NUIStoreMutableTransaction> {
        if (untreatedTransactions.isEmpty())
            return resultTransactions

        // pop removes the head, so each call shortens the queue by one, and recursion ends once
        // the queue is empty.
        val it = untreatedTransactions.pop()

        NUIOrder(it, NUIOrder.RequestAPIType.StampRestore).process {
            NUIOrderStateFactory.getDeliveryList(it)
        }

        // Example: queue [A Finished, B Refund, C other, D] returns [A, C, D], and D is
        // force-stopped.
        return when (it.deliveryStatus) {
            NXPStampStatus.Finished -> {
                resultTransactions.add(it)
                run()
            }
            NXPStampStatus.Refund -> {
                run()
            }
            else -> {
                // Delivery stopped: force-stop the remaining transactions and return them all.
                resultTransactions.add(it)
                // Items still queued are not popped. Each gets a force-stop error whose old error
                // is the stopped item's error, and all of them follow it in the result.
                untreatedTransactions.forEach { transaction ->
                    val error = NUIStoreErrors.innerCheckDeliveryForceStopError(
                        serverMessage = "Tracker deactivated. please try again later.",
                        oldError = it.error
                    )
                    NUIOrder(transaction, NUIOrder.RequestAPIType.StampRestore).process {
                        NUIOrderStateFactory.getDeliveryList(transaction, error)
                    }
                }
                resultTransactions.addAll(untreatedTransactions)
                resultTransactions
            }
        }
    }
}
