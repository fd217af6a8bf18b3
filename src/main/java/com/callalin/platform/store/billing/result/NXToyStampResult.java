package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.Transaction;

import java.util.ArrayList;
import java.util.List;

/** A store (stamp) server answer: a stamp, the stamps to restore, or the store's delivery version. */
public class NXToyStampResult extends NXToyResult {
    public static class Stamp {
        public String stampId;
        public String stampToken;
        public String productId;
        public int quantity;
        public String servicePayload;
        public int deliveryVersion = 1;
        public List<Stamp> restoreStamps = new ArrayList<>();
    }

    public Stamp result = new Stamp();

    /** On a failed answer sets the server's error on the transaction and says so. */
    public static boolean fail(NXToyResult result, Transaction transaction) {
        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && result instanceof NXToyStampResult) {
            return false;
        }
        transaction.setError(Error.createError(result.errorCode, result.errorText, result.errorDetail));
        return true;
    }
}
