/*
 * Error codes of the store module. Each ErrorCode pairs a fixed number with a fixed English
 * message, and Error.createError copies both into an Error. InternalErrorCode holds bare numbers
 * in a range of their own.
 */
package com.callalin.platform.store.billing;

public class Constants {

    /**
     * Codes 20000 to 20004 cover store setup, 201xx covers payments and 202xx covers restore. The
     * numbers are given explicitly, so reordering the constants leaves every code unchanged.
     */
    public enum ErrorCode {
        UnknownError(20000, "Unknown error."),
        ParameterInvalidError(20001, "Invalid parameter."),
        StoreInitializeFailError(20002, "Store initialize failed."),
        StoreNotSupport(20003, "Not supported in this store."),
        StoreUserSettingError(20004, "Store user setting error."),
        BillingParameterInvalidError(20101, "Invalid billing parameter."),
        BillingInvalidTransactionStateError(20102, "Invalid transaction state."),
        BillingVendorUnregisteredProduct(20103, "Product is not registered."),
        BillingVendorServiceUnavailableError(20104, "Vendor service unavailable."),
        BillingVendorPurchaseUserCancel(20105, "User canceled the purchase."),
        BillingVendorPurchasePendingTransaction(20106, "Purchase is pending."),
        BillingItemNotVendorConsumedError(20107, "Item is not consumed at the vendor."),
        BillingPaymentDeliveryError(20108, "Delivery failed."),
        ExceedRetry(20109, "Retry count exceeded."),
        BillingRestoreEmptyTransactions(20201, "No transactions to restore."),
        BillingRestoreDeliveryError(20202, "Restore delivery failed."),
        BillingRestorePartialDeliveryError(20203, "Restore delivery partly failed.");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Codes in the 29000 range, kept apart from the public 20000-range codes. They carry only a
     * number, with no message.
     */
    public enum InternalErrorCode {
        CheckDeliveryForceStop(29001),
        InvalidDeliveryStatus(29002);

        private final int code;

        InternalErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
