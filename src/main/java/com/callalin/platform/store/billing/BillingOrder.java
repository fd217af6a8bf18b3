/*
 * Drives one transaction through a chain of OrderState objects. process picks the starting state
 * from the transaction's current state and stores the caller's callback. setOrderState posts each
 * switch to the UI thread, where the state being left gets its didProcess hook and the new state
 * gets willProcess before its own process runs with this order. The Processor hooks are skipped
 * for an OrderCompleteState. completeState hands the transaction to the stored callback and clears
 * it, so only the first call reports.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;

class BillingOrder extends Order {

    /**
     * Shared by every order: each constructor call takes the current value and then increments it,
     * so the first order gets 1111 and the next gets 1112. The value only labels log lines.
     */
    private static Integer g_serialNumberCounter = 1111;
    private ProcessCallback processCallback;
    /**
     * The state now running; processOrderState sets it and completeState clears it.
     */
    private OrderState currentState;

    private static Integer generateSerialNumber() {
        return Integer.valueOf(g_serialNumberCounter++);
    }

    BillingOrder(Transaction transaction) {
        super(transaction, BillingOrder.generateSerialNumber());
    }

    void process(ProcessCallback processCallback) {
        ToyLog.dd("==================================");
        this.processCallback = processCallback;
        OrderState currentState = null;
        // Any transaction state without a case here starts in OrderFailState, with
        // BillingInvalidTransactionStateError set on the transaction.
        switch (this.transaction.getState()) {
            case Initialized:
                currentState = new OrderVendorCheckState();
                break;
            case RecoverInitialized:
                currentState = new OrderRecoverVendorCheckState();
                break;
            case VendorPurchased:

                // VendorPurchased resumes at subscription linking for subscriptions and at the
                // purchase state for every other plan type.
                currentState = this.transaction.getBillingPlanType() == Transaction.Type.Subscription
                        ? new OrderSubscriptionLinkState()
                        : new OrderPurchaseState();

                break;
            case Purchased:
                currentState = new OrderVendorConsumeState();
                break;
            case Verified:
                currentState = new OrderFinishState();
                break;

            // 테스트 결제
            case SimulateInitialized:
                currentState = new OrderSimulateVendorCheckState();
                break;
            default:
                ToyLog.e("In process, transaction state not matched. state:"+ this.transaction.getState());
                this.transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                currentState = new OrderFailState();
                break;
        }
        if (currentState != null) {
            setOrderState(currentState);
        }
    }

    void setOrderState(final OrderState orderState) {
        final BillingOrder self = this;
        Runnable observer = new Runnable() {
            @Override
            public void run() {
                // Reports didProcess for the state being left without skipping, even if it was a
                // complete state, and only then enters the new one. The first switch has no
                // previous state, so the hook returns early.
                self.didProcess(Boolean.valueOf(false));
                self.processOrderState(orderState);
            }
        };
        NXPActivityUtil.runOnUiThread(observer);
    }

    /**
     * The callback is read and cleared first, so a repeated call finds null and does nothing. The
     * final didProcess is skipped when the last state is an OrderCompleteState.
     */
    void completeState() {
        ProcessCallback callback = this.processCallback;
        this.processCallback = null;
        if (callback != null) {
            if (this.currentState != null) {
                this.didProcess(Boolean.valueOf(this.currentState instanceof OrderCompleteState));
            }
            this.currentState = null;
            ToyLog.dd("--------------------------------------------------");
            ToyLog.dd("[Billing#" + this.loggerSerialNumber + "] Order Completed.");
            callback.onCompleted(this.transaction);
        }
    }

    private void processOrderState(OrderState orderState) {
        ToyLog.dd("--------------------------------------------------");
        this.currentState = orderState;
        // currentState is assigned first because willProcess reads the state name and
        // Transaction.State from the field, not from the argument.
        this.willProcess(Boolean.valueOf(orderState instanceof OrderCompleteState));
        orderState.process(this);
    }

    private void willProcess(Boolean shouldSkip) {
        if (this.currentState == null) {
            return;
        }
        ToyLog.dd("[Billing#" + this.loggerSerialNumber + "] " + this.currentState.stateName + " will process.");
        ToyLog.dd(this.transaction.toString());
        if (shouldSkip.booleanValue() == false) {
            Processor.willProcess(this.currentState.getState(), this.transaction);
        }
    }

    private void didProcess(Boolean shouldSkip) {
        if (this.currentState == null) {
            return;
        }
        ToyLog.dd("[Billing#" + this.loggerSerialNumber + "] " + this.currentState.stateName + " did process.");
        if (shouldSkip.booleanValue() == false) {
            Processor.didProcess(this.currentState.getState(), this.transaction);
        }
    }
}
