package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/** Hooks around each order state: they trace the transaction as each state starts and ends. */
class Processor {
    static void willProcess(Transaction.State state, Transaction transaction) {
        ToyLog.dd("will " + state + ": " + transaction);
    }

    static void didProcess(Transaction.State state, Transaction transaction) {
        ToyLog.dd("did " + state + ": " + transaction);
    }
}
