/*
 * An NXToyResult that carries store transactions in result.billingTransactions, with one
 * constructor for an empty answer and one for an error tied to a request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

public class NXToyBillingResult extends NXToyResult {
    public static class ResultSet {
        /**
         * Starts as an empty list, so callers can iterate it without a null check even when no
         * transaction was added.
         */
        public List<NXToyBillingTransaction> billingTransactions = new ArrayList<>();
    }

    public ResultSet result = new ResultSet();

    public NXToyBillingResult() {
    }

    /**
     * The request tag also goes to the base.
     */
    public NXToyBillingResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }
}
