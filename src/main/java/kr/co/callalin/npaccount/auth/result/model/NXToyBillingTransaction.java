/*
 * A store transaction as reported to the game: its products and quantity, state, type, stamp data,
 * service payload and error.
 */
package kr.co.callalin.npaccount.auth.result.model;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.billing.NXPPaymentProduct;

public class NXToyBillingTransaction {
    /** The store transaction's states, by the same values. */
    public enum State {
        Initialized(0), RecoverInitialized(1), SimulateInitialized(2), QuantityChecked(3), VendorPurchased(4),
        Purchased(5), PaymentCompleted(6), Verified(7), Finished(8), Failed(9);

        private final int value;

        State(int value) {
            this.value = value;
        }

        /**
         * Linear search over values(); a value that no state has, e.g. 10 or -1, returns null, so
         * callers must handle null.
         */
        public static State getStateFromValue(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }
    }

    public enum Type {Inapp, Subscription}

    public static class Error {
        public int code;
        public String message;
        public String description;
    }

    /**
     * Starts as an empty list, and error starts as an Error with code 0 and null texts, so neither
     * needs a null check.
     */
    public List<NXPPaymentProduct> products = new ArrayList<>();
    public int quantity;
    public String productId;
    public State state;
    public String stampId;
    public String stampToken;
    public String servicePayload;
    public Type type;
    public Error error = new Error();
}
