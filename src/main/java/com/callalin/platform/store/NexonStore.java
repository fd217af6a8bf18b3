/*
 * Holds the store module's static state: the client id, the delivery version reported by the store
 * server, and whether initialization succeeded. initialize stores the client id and fails at once
 * when VendorHolder has no vendor. Otherwise it posts a "storeInfo" stamp request, and that
 * request's callback sets the delivery version and the initialized flag before notifying the
 * caller. Callers learn the outcome only through InitializeCallback. dispose clears only the
 * initialized flag and leaves the client id and delivery version as they were.
 */
package com.callalin.platform.store;

import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.request.NXToyStampRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;
import com.callalin.platform.store.vendor.VendorHolder;

/**
 * The store module: initialize picks the vendor of the app's store type and asks the store server for
 * the store's delivery version.
 */
public class NexonStore {

    /**
     * The Error handed to InitializeCallback. Its code is a Constants.ErrorCode value, and its
     * message and description come from that enum or from the server result.
     */
    public static class Error {
        public int code;
        public String message;
        public String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        @Override
        public String toString() {
            return "Error{code=" + code + ", message=" + message + ", description=" + description + "}";
        }
    }

    public interface InitializeCallback {
        void onInitialized(Error error);

        /**
         * Called only on success, and before onInitialized(null), so a listener sees the new
         * delivery version first.
         */
        void onUpdateStoreInfo(int deliveryVersion);
    }

    private static String clientId;
    /**
     * Starts at 1 and stays 1 until a storeInfo request succeeds. Restore skips the delivery step
     * while the version is 1.
     */
    private static int deliveryVersion = 1;
    private static boolean initialized;

    public static String getMarketType() {
        return VendorHolder.get().getStoreType();
    }

    public static String getClientId() {
        return clientId;
    }

    public static int getDeliveryVersion() {
        return deliveryVersion;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(String clientId, Context context, InitializeCallback callback) {
        // Stored before the vendor check, so getClientId returns the new id even when
        // initialization fails.
        NexonStore.clientId = clientId;
        if (VendorHolder.get() == null) {
            callback.onInitialized(new Error(Constants.ErrorCode.StoreNotSupport.getValue(),
                    Constants.ErrorCode.StoreNotSupport.getMessage(), "No vendor for this store type."));
            return;
        }
        NXToyRequestPostman.getInstance().postRequest(new NXToyStampRequest("storeInfo", null), result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                callback.onInitialized(new Error(Constants.ErrorCode.StoreInitializeFailError.getValue(), result.errorText, result.errorDetail));
                return;
            }
            // The cast to NXToyStampResult is reached only after the error code equals SUCCESS.
            // For example, a reported deliveryVersion of 2 makes Restore run restored stamps
            // through BillingDeliverer.
            deliveryVersion = ((NXToyStampResult) result).result.deliveryVersion;
            initialized = true;
            callback.onUpdateStoreInfo(deliveryVersion);
            callback.onInitialized(null);
        });
    }

    public static void dispose() {
        initialized = false;
    }
}
