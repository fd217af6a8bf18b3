/*
 * Wraps the store billing layer in one shared instance. It checks login state, starts the store
 * when first needed, and turns store products and transactions into NXToy result objects for
 * NPListener callbacks. Product, payment and restore requests go into one task queue; each task
 * runs initializeNexonStore, makes the store call on the UI thread, and builds its result in the
 * vendor callback. The delivery version that the store reports during start-up changes how payment
 * and restore results are shaped. Out-of-app purchase notices set a needRestore flag, which waits
 * until an observer is registered and is cleared when a restore starts.
 */
package kr.co.callalin.npaccount.billing;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.concurrent.NXPToySerialTask;
import com.callalin.core.concurrent.NXPToySerialTaskQueue;
import com.callalin.core_ktx.localization.NXPStringResourceReader;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.callalin.core.util.NXCollectionsUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.OutOfAppPurchasesProcessor;
import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.billing.PaymentProduct;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.RestoreInfo;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.model.BillingPrice;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.ReviewInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingDiscount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPeriod;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPrice;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingSubscriptionIntroductory;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.listener.NXPBillingCheckPurchasableItemListener;
import kr.co.callalin.npaccount.nxads.NXPNXAds;
import kr.co.callalin.toy.listener.NPListener;

public class NXPBilling {
    /**
     * Resets the lazily created singleton: it drops any pending out-of-app notice and the
     * observer, then shuts down its queue so no queued billing work keeps running. It touches
     * LazyHolder.INSTANCE, so running it also creates the instance if none exists yet.
     */
    private static NXPFinalizer finalizer = () -> {
        NXPBilling instance = LazyHolder.INSTANCE;
        instance.needRestore = false;
        instance.outOfAppPurchasesObserver = null;

        NXPToySerialTaskQueue taskQueue = instance.taskQueue;
        if (taskQueue != null) {
            taskQueue.shutdownNow();
        }
    };

    /**
     * Gets the result of initializeNexonStore: a null error means the store is ready, either now
     * or from an earlier call.
     */
    public interface InitializeCallback {
        void onInitialized(NexonStore.Error error);
    }

    /**
     * The holder class is only loaded on first use, so INSTANCE is built when getInstance is first
     * called, not when NXPBilling is loaded.
     */
    private final static class LazyHolder {
        private static final NXPBilling INSTANCE = new NXPBilling();
    }

    public static NXPBilling getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Shared by every request method and by setOutOfAppPurchaseObserver, so products, payments,
     * restores and observer setup all go into this single queue. It is final, so after dispose or
     * the finalizer shuts it down, this instance has no other queue.
     */
    private final NXPToySerialTaskQueue taskQueue = new NXPToySerialTaskQueue();
    /**
     * Set by setOutOfAppPurchaseObserver and read by dispatchOutOfAppPurchasesEvent; while it is
     * null, out-of-app notices stay pending in needRestore.
     */
    private NXPBillingOutOfAppPurchasesObserver outOfAppPurchasesObserver;
    /**
     * True when the store has reported out-of-app purchases that have not yet been passed to an
     * observer or covered by a restore.
     */
    private boolean needRestore;

    /**
     * Only assigned when initializeNexonStore actually starts the store; until then getString
     * returns an empty string.
     */
    private NXPStringResourceReader stringResourceReader;
    /**
     * Stays 0 until the store reports a value through onUpdateStoreInfo. Only the value 2 changes
     * the output of requestPayment and restore.
     */
    private int deliveryVersion;

    /**
     * Registers with the processor singleton: each out-of-app purchase sets needRestore first and
     * then tries to dispatch. If no observer is set yet, the flag stays true, so
     * setOutOfAppPurchaseObserver can still deliver the event later.
     */
    public NXPBilling() {
        OutOfAppPurchasesProcessor.getInstance().setCallback(() -> {
            needRestore = true;
            dispatchOutOfAppPurchasesEvent();
        });
    }

    /**
     * Queues a product lookup. startTask passes the finished NXToyRequestProductsResult into
     * task.onComplete, and dispatchResult is the hook that gives a result to the caller's
     * listener.
     */
    public void requestProductsInSerialTask(final Context context, final List<String> productIds, final NPListener listener) {
        taskQueue.submit(new NXPToySerialTask<NPListener, NXToyResult>(listener) {
            @Override
            public void startTask() {
                NXPToySerialTask<NPListener, NXToyResult> task = this;
                requestProducts(context, productIds, result -> task.onComplete(result));
            }

            @Override
            public void dispatchResult(NPListener listener, NXToyResult result) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Runs at once, not on the task queue. The login check comes before the item check, so a
     * logged-out caller with a blank code gets TOYSERVER_AUTH_NOT_VALID, not
     * ParameterInvalidError.
     */
    public void checkPurchasableItem(String itemCode, final NXPBillingCheckPurchasableItemListener listener) {
        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            NXToyBillingCheckPurchasableItemResult invalidparameterResult = new NXToyBillingCheckPurchasableItemResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user");
            listener.onResult(invalidparameterResult);
            return;
        }

        if (NXStringUtil.isNullOrBlank(itemCode)) {
            NXToyBillingCheckPurchasableItemResult invalidparameterResult = new NXToyBillingCheckPurchasableItemResult(Constants.ErrorCode.ParameterInvalidError.getValue(), Constants.ErrorCode.ParameterInvalidError.getMessage(), Constants.ErrorCode.ParameterInvalidError.getMessage());
            listener.onResult(invalidparameterResult);
            return;
        }

        String userId = NXToySessionManager.getInstance().getSession().getUserId();
        // The item code is trimmed before lookup, so " A1 " and "A1" query the same item. On
        // success only isPurchasable and itemCode are copied into the result; a store error is
        // passed on with its code, message and description.
        Billing.checkPurchasableItem(NXPApplicationConfigManager.getInstance().getClientId(), userId, itemCode.trim(), (item, error) -> {
            if (error != null) {
                listener.onResult(new NXToyBillingCheckPurchasableItemResult(error.getCode(), error.getMessage(), error.getDescription()));
                return;
            }

            NXToyBillingCheckPurchasableItemResult result = new NXToyBillingCheckPurchasableItemResult();
            NXToyBillingStoreItem billingItem = new NXToyBillingStoreItem();
            billingItem.isPurchasable = item.isPurchasable();
            billingItem.itemCode = item.getItemCode();
            result.result.item = billingItem;
            listener.onResult(result);
        });
    }

    /**
     * Checks the input on the caller's thread before anything is queued. A null paymentInfo is
     * reported before the login check, and both failures are tagged BillingPayment.
     */
    public void requestPaymentInSerialTask(final Activity activity, final NXPPaymentInfo paymentInfo, final NPListener listener) {
        if (paymentInfo == null) {
            NXToyBillingResult invalidparameterResult = new NXToyBillingResult(Constants.ErrorCode.ParameterInvalidError.getValue(), Constants.ErrorCode.ParameterInvalidError.getMessage(), Constants.ErrorCode.ParameterInvalidError.getMessage(), NXToyRequestTag.BillingPayment.getValue());
            listener.onResult(invalidparameterResult);
            return;
        }

        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            NXToyBillingResult notLoginuserResult = new NXToyBillingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user", NXToyRequestTag.BillingPayment.getValue());
            listener.onResult(notLoginuserResult);
            return;
        }

        String userNo = NXToySessionManager.getInstance().getSession().getUserId();
        // Turns the caller's info into the store's PaymentInfo, bound to the session's user id,
        // then uses the queued PaymentInfo overload.
        requestPaymentInSerialTask(activity, paymentInfo.createPaymentInfo(userNo), listener);
    }

    /**
     * Same checks and flow as the NXPPaymentInfo variant; only the source type of
     * createPaymentInfo differs.
     */
    public void requestPaymentV2InSerialTask(final Activity activity, final NXPPaymentInfoV2 paymentInfo, final NPListener listener) {
        if (paymentInfo == null) {
            NXToyBillingResult invalidparameterResult = new NXToyBillingResult(Constants.ErrorCode.ParameterInvalidError.getValue(), Constants.ErrorCode.ParameterInvalidError.getMessage(), Constants.ErrorCode.ParameterInvalidError.getMessage(), NXToyRequestTag.BillingPayment.getValue());
            listener.onResult(invalidparameterResult);
            return;
        }

        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            NXToyBillingResult notLoginuserResult = new NXToyBillingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user", NXToyRequestTag.BillingPayment.getValue());
            listener.onResult(notLoginuserResult);
            return;
        }

        String userNo = NXToySessionManager.getInstance().getSession().getUserId();
        requestPaymentInSerialTask(activity, paymentInfo.createPaymentInfo(userNo), listener);
    }

    /**
     * Lowest-level payment entry. It does no login or null checks of its own, so callers who reach
     * it directly must have built a valid PaymentInfo.
     */
    public void requestPaymentInSerialTask(final Activity activity, final PaymentInfo paymentInfo, final NPListener listener) {

        taskQueue.submit(new NXPToySerialTask<NPListener, NXToyResult>(listener) {
            @Override
            public void startTask() {
                NXPToySerialTask<NPListener, NXToyResult> task = this;

                requestPayment(activity, paymentInfo, result -> {

                    task.onComplete(result);

                });
            }

            @Override
            public void dispatchResult(NPListener listener, NXToyResult result) {

                listener.onResult(result);

            }
        });
    }

    /**
     * A null paramsInfo is not an error: it is replaced by a default NXPRestoreInfo and the
     * restore goes ahead. A logged-out caller gets an empty transaction list instead of a null
     * one.
     */
    public void restoreInSerialTask(final Activity activity, NXPRestoreInfo paramsInfo, final boolean showProgressIndicator, final NPListener listener) {
        if (paramsInfo == null) {
            ToyLog.d("RestoreInfo is null.");
            paramsInfo = new NXPRestoreInfo();
        }

        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            NXToyBillingResult notLoginuserResult = new NXToyBillingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user", NXToyRequestTag.BillingRestore.getValue());
            notLoginuserResult.result.billingTransactions = new ArrayList<NXToyBillingTransaction>();
            listener.onResult(notLoginuserResult);
            return;
        }

        String userNo = NXToySessionManager.getInstance().getSession().getUserId();

        restoreInSerialTask(activity, paramsInfo.createRestoreInfo(userNo), showProgressIndicator, listener);
    }

    /**
     * Queues the restore. showProgressIndicator is passed through unchanged to Billing.restore.
     */
    public void restoreInSerialTask(final Activity activity, final RestoreInfo restoreInfo, final boolean showProgressIndicator, final NPListener listener) {

        taskQueue.submit(new NXPToySerialTask<NPListener, NXToyResult>(listener) {
            @Override
            public void startTask() {
                NXPToySerialTask<NPListener, NXToyResult> task = this;

                restore(activity, restoreInfo, showProgressIndicator, result -> task.onComplete(result));
            }

            @Override
            public void dispatchResult(NPListener listener, NXToyResult result) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Does not use the task queue and does not call initializeNexonStore, so it depends on the
     * store having been started by an earlier request. The single transaction is wrapped as a
     * one-element list so makeBillingResult can build the result, and the transaction's error is
     * copied to the top-level result fields.
     */
    public void finishForServerless(final String stampToken, final NPListener listener) {
        Billing.finish(stampToken, transaction -> {
            NXToyResult callbackResult = makeBillingResult(Collections.singletonList(transaction));

            com.callalin.platform.store.billing.Error error = transaction.getError();
            if (error != null) {
                callbackResult.errorCode = error.getCode();
                callbackResult.errorText = error.getMessage();
                callbackResult.errorDetail = error.getDescription();
            }

            callbackResult.requestTag = NXToyRequestTag.BillingFinish.getValue();
            listener.onResult(callbackResult);
        });
    }

    /**
     * The observer is stored at once, but the pending event is only dispatched after the queued
     * task has made sure the store is started. Start-up errors are ignored here, so dispatch runs
     * whether or not initialization succeeded.
     */
    public void setOutOfAppPurchaseObserver(final Context context, final NXPBillingOutOfAppPurchasesObserver outOfAppPurchasesObserver) {
        this.outOfAppPurchasesObserver = outOfAppPurchasesObserver;
        taskQueue.submit(new NXPToySerialTask<Void, Void>(null) {
            @Override
            public void startTask() {
                initializeNexonStore(context, errorToInitialize -> onComplete(null));
            }

            @Override
            public void dispatchResult(Void listener, Void result) {
                dispatchOutOfAppPurchasesEvent();
            }
        });
    }

    /**
     * Quietly does nothing when the current vendor is null or does not support subscriptions,
     * because instanceof is false for both.
     */
    public void openSubscriptionManagement(final Activity activity, final String itemCode) {
        VendorInterface vendor = VendorHolder.get();

        if (vendor instanceof VendorSubscriptionInterface) {
            VendorSubscriptionInterface vendorSubscription = (VendorSubscriptionInterface) vendor;
            vendorSubscription.openSubscriptionManagement(activity, itemCode);
        }
    }

    /**
     * Same capability check as openSubscriptionManagement; without subscription support, no screen
     * is opened and the caller is not told.
     */
    public void openPaymentMethodsManagement(final Activity activity) {
        VendorInterface vendor = VendorHolder.get();

        if (vendor instanceof VendorSubscriptionInterface) {
            VendorSubscriptionInterface vendorSubscription = (VendorSubscriptionInterface) vendor;
            vendorSubscription.openPaymentMethodsManagement(activity);
        }
    }

    /**
     * Only vendors that implement ReviewInterface get the review request; any other vendor, or
     * none, makes this a no-op.
     */
    public void requestStoreReview(Activity activity) {
        VendorInterface vendor = VendorHolder.get();

        if (vendor instanceof ReviewInterface) {
            ReviewInterface reviewInterface = (ReviewInterface) vendor;
            reviewInterface.requestStoreReview(activity);
        }
    }

    /**
     * Every request path calls this before using the store. A null context fails with
     * StoreInitializeFailError, and a store that is already started returns a null error at once.
     */
    public void initializeNexonStore(Context context, final InitializeCallback callback) {

        if (context == null) {
            NexonStore.Error error = new NexonStore.Error(Constants.ErrorCode.StoreInitializeFailError.getValue(), Constants.ErrorCode.StoreInitializeFailError.getMessage(), "Context is null.");
            ToyLog.e("in initializeNexonStore, error:" + error);
            callback.onInitialized(error);
            return;
        }

        // This early return skips setting stringResourceReader. If the store was started somewhere
        // else, localized delivery messages come back empty.
        if (NexonStore.isInitialized()) {
            // already initialized
            callback.onInitialized(null);
            return;
        }

        // Loads the locale reader before starting the store, so the messages used by payment and
        // restore results are available once start-up succeeds.
        stringResourceReader = NXToyLocaleManager.getInstance(context);

        NexonStore.initialize(NXPApplicationConfigManager.getInstance().getClientId(), context, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error error) {
                callback.onInitialized(error);
            }

            // The store can report a delivery version here. Storing it switches later payment and
            // restore results into the version 2 format.
            @Override
            public void onUpdateStoreInfo(int deliveryVersion) {
                ToyLog.dd("update delivery version: " + deliveryVersion);
                setDeliveryVersion(deliveryVersion);
            }
        });
    }

    /**
     * Stops queued work and releases the store. The queue field is final and is not recreated, so
     * this instance cannot serve new queued requests after this call.
     */
    public void dispose() {
        NXPToySerialTaskQueue taskQueue = this.taskQueue;
        if (taskQueue != null) {
            taskQueue.shutdownNow();
        }
        NexonStore.dispose();
    }

    private void requestProducts(Context context, final List<String> productIds, final NPListener listener) {
        // Built before initialization, so it is ready to pass to Billing.requestProducts. On error
        // no product list is set; on success every store product becomes one NXToyBillingProduct.
        Billing.RequestProductsCallback vendorCallback = (products, error) -> {
            ToyLog.d("onRequestProductCompleted. error:" + error + "  list :" + products);
            NXToyRequestProductsResult billingResult = new NXToyRequestProductsResult();
            billingResult.requestTag = NXToyRequestTag.BillingRequestProduct.getValue();

            if (error != null) {
                billingResult.errorCode = error.getCode();
                billingResult.errorText = error.getMessage();
                billingResult.errorDetail = error.getDescription();
            } else {
                List<NXToyBillingProduct> resultProducts = new ArrayList<>();
                for (Product product : products) {
                    NXToyBillingProduct resultProduct = new NXToyBillingProduct();

                    resultProduct.type = product.getType();
                    // Stored as an int flag: a valid product gives 1, an invalid one gives 0.
                    resultProduct.valid = product.isValid() ? 1 : 0;
                    resultProduct.priceAmountMicros = product.getPriceAmountMicros();

                    // Null store fields are skipped, so the result object keeps its own default
                    // values for them.
                    if (product.getProductId() != null) {
                        resultProduct.productId = product.getProductId();
                    }
                    if (product.getLocalizedDescription() != null) {
                        resultProduct.localizedDescription = product.getLocalizedDescription();
                    }
                    if (product.getLocalizedPrice() != null) {
                        resultProduct.localizedPrice = product.getLocalizedPrice();
                    }
                    if (product.getLocalizedTitle() != null) {
                        resultProduct.localizedTitle = product.getLocalizedTitle();
                    }
                    if (product.getPriceCurrencyCode() != null) {
                        resultProduct.priceCurrencyCode = product.getPriceCurrencyCode();
                    }

                    BillingPeriod subscriptionPeriod = product.getSubscriptionPeriod();
                    if (subscriptionPeriod != null) {
                        // The unit enum is passed on by name. For example, a period of 1 with unit
                        // MONTH becomes NXToyBillingPeriod(1, "MONTH").
                        resultProduct.subscriptionPeriod = new NXToyBillingPeriod(subscriptionPeriod.numberOfPeriods, subscriptionPeriod.unit.name());
                    }

                    Map<BillingDiscount.Mode, BillingDiscount> subscriptionIntroductory = product.getSubscriptionIntroductory();
                    if (subscriptionIntroductory != null) {
                        NXToyBillingSubscriptionIntroductory billingSubscriptionIntroductory = new NXToyBillingSubscriptionIntroductory();
                        // Each discount mode fills its own slot. A product that only offers a free
                        // trial gets payUpFront and payAsYouGo left unset and only freeTrial
                        // filled.
                        for (Map.Entry<BillingDiscount.Mode, BillingDiscount> entry : subscriptionIntroductory.entrySet()) {
                            BillingDiscount.Mode mode = entry.getKey();
                            BillingDiscount billingDiscount = entry.getValue();
                            BillingPrice price = billingDiscount.price;
                            // When the discount has no price, the converted discount carries a
                            // null price instead of an empty NXToyBillingPrice.
                            NXToyBillingDiscount nxToyBillingDiscount = new NXToyBillingDiscount(new NXToyBillingPeriod(billingDiscount.period.numberOfPeriods, billingDiscount.period.unit.name()),
                                    billingDiscount.cycles,
                                    price != null ? new NXToyBillingPrice(billingDiscount.price.localizedPrice, billingDiscount.price.priceAmountMicros, billingDiscount.price.priceCurrencyCode) : null
                            );
                            switch (mode) {
                                case PayUpFront:
                                    billingSubscriptionIntroductory.payUpFront = nxToyBillingDiscount;
                                    break;
                                case PayAsYouGo:
                                    billingSubscriptionIntroductory.payAsYouGo = nxToyBillingDiscount;
                                    break;
                                case FreeTrial:
                                    billingSubscriptionIntroductory.freeTrial = nxToyBillingDiscount;
                                    break;
                            }
                        }
                        resultProduct.subscriptionIntroductory = billingSubscriptionIntroductory;
                    }

                    if (product.getOriginalProductDetailJson() != null) {
                        // The raw store product detail is kept as a JSON string for callers that
                        // need fields not mapped above.
                        resultProduct.skuDetailJsonStr = product.getOriginalProductDetailJson().toString();
                    }

                    resultProducts.add(resultProduct);
                }
                billingResult.result.products = resultProducts;
            }
            ToyLog.d("billingRequestProducts result:" + billingResult);
            listener.onResult(billingResult);
        };

        // A start-up failure is reported with the same BillingRequestProduct tag as a store
        // failure. The store call itself is moved to the UI thread.
        initializeNexonStore(context, error -> {
            if (error != null) {
                listener.onResult(new NXToyRequestProductsResult(error.code, error.message, error.description, NXToyRequestTag.BillingRequestProduct.getValue()));
            } else {
                NXPActivityUtil.runOnUiThread(() -> Billing.requestProducts(productIds, false, vendorCallback));
            }
        });
    }

    private void requestPayment(final Activity activity, final PaymentInfo paymentInfo, final NPListener listener) {
        // Wraps the single transaction with makeBillingResult, then places its error on the
        // top-level fields; errorDetail gets the error's toString(), not its description.
        Billing.RequestPaymentCallback vendorCallback = transaction -> {
            NXToyBillingResult callbackResult = makeBillingResult(Collections.singletonList(transaction));
            callbackResult.requestTag = NXToyRequestTag.BillingPayment.getValue();

            com.callalin.platform.store.billing.Error error = transaction.getError();
            if (error != null) {
                callbackResult.errorCode = error.getCode();
                callbackResult.errorText = error.getMessage();
                callbackResult.errorDetail = error.toString();
            }
            // Ad tracking runs before the version 2 step below, so it sees the full transaction
            // list even when the caller gets an empty one.
            NXPNXAds.trackingAdsPurchase(activity.getApplicationContext(), callbackResult);

            // With delivery version 2 the caller gets no transactions, only an error code and a
            // localized message.
            if (this.deliveryVersion == 2) {
                callbackResult.result.billingTransactions = Collections.emptyList();
                int errorCode = callbackResult.errorCode;
                // Three delivery failures are merged into one code. For example, ExceedRetry
                // becomes BillingPaymentDeliveryError with the delivery-failed message. Cancel,
                // not-consumed and pending keep their code and only get localized text.
                if (errorCode == Constants.ErrorCode.ExceedRetry.getValue() ||
                        errorCode == Constants.InternalErrorCode.CheckDeliveryForceStop.getCode() ||
                        errorCode == Constants.InternalErrorCode.InvalidDeliveryStatus.getCode()) {
                    callbackResult.errorCode = Constants.ErrorCode.BillingPaymentDeliveryError.getValue();
                    callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_delivery_failed_message);
                } else if (errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue()) {
                    callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_canceled_purchase_message);
                } else if (errorCode == Constants.ErrorCode.BillingItemNotVendorConsumedError.getValue()) {
                    callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_not_consumed_item_message);
                } else if (errorCode == Constants.ErrorCode.BillingVendorPurchasePendingTransaction.getValue()) {
                    callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_pending_purchase_for_google_message);
                } else if (error == null && (transaction.getState() == Transaction.State.PaymentCompleted
                        || transaction.getState() == Transaction.State.Finished)) {
                    callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_delivery_success_message);
                }
            }
            listener.onResult(callbackResult);
        };

        // On start-up failure the listener gets an error tagged BillingPayment and the store is
        // never called; otherwise the payment flow starts on the UI thread.
        initializeNexonStore(activity, error -> {

            if (error != null) {
                listener.onResult(new NXToyBillingResult(error.code, error.message, error.description, NXToyRequestTag.BillingPayment.getValue()));
                return;
            }

            NXPActivityUtil.runOnUiThread(() -> Billing.requestPayment(paymentInfo, activity, false, vendorCallback));
        });
    }

    private void restore(final Activity activity, RestoreInfo restoreInfo, final boolean showProgressIndicator, final NPListener listener) {
        // The ad tracking context comes from the application manager, not the activity. If that
        // context is null, tracking is skipped and the result is still delivered.
        Billing.RestoreCallback vendorCallback = transactions -> {
            NXToyBillingResult callbackResult = makeBillingResult(transactions);
            callbackResult.requestTag = NXToyRequestTag.BillingRestore.getValue();

            Context applicationContext = NXPApplicationManager.getInstance().getApplicationContext();
            if (applicationContext != null) {
                NXPNXAds.trackingAdsPurchase(applicationContext, callbackResult);
            }

            // Version 2 collapses the restored transactions into one overall status and gives the
            // caller an empty list.
            if (this.deliveryVersion == 2) {
                callbackResult.result.billingTransactions = Collections.emptyList();
                // A restore that returns no transactions is reported as
                // BillingRestoreEmptyTransactions, not as success.
                if (NXCollectionsUtil.isNullOrEmpty(transactions)) {
                    callbackResult.errorCode = Constants.ErrorCode.BillingRestoreEmptyTransactions.getValue();
                    callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_delivery_empty_transactions_message);
                } else {
                    // Counts transactions that are neither Finished nor PaymentCompleted. For
                    // example, 3 transactions with 1 Finished give notFinishedCount 2: not 0 and
                    // not 3, so the result is a partial delivery error.
                    int notFinishedCount = 0;
                    for (Transaction transaction : transactions) {
                        if (transaction.getState() != Transaction.State.Finished &&
                                transaction.getState() != Transaction.State.PaymentCompleted) {
                            notFinishedCount++;
                        }
                    }

                    // The checks run in order: all unfinished gives a delivery error, some
                    // unfinished gives a partial error, and none unfinished keeps the existing
                    // error code and adds the success text.
                    if (notFinishedCount == transactions.size()) {
                        callbackResult.errorCode = Constants.ErrorCode.BillingRestoreDeliveryError.getValue();
                        callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_delivery_failed_message);
                    } else if (notFinishedCount != 0) {
                        callbackResult.errorCode = Constants.ErrorCode.BillingRestorePartialDeliveryError.getValue();
                        callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_delivery_partial_failed_message);
                    } else {
                        callbackResult.errorText = getString(com.callalin.npaccount.R.string.npres_store_delivery_success_message);
                    }
                }
            }

            ToyLog.d("billingRestore with RestoreInfo result:" + callbackResult);

            listener.onResult(callbackResult);
        };

        // On start-up failure the caller gets an empty list, not a null one, the same as the
        // logged-out case in restoreInSerialTask.
        initializeNexonStore(activity, error -> {
            if (error != null) {
                NXToyBillingResult callbackResult = new NXToyBillingResult(error.code, error.message, error.description, NXToyRequestTag.BillingRestore.getValue());
                callbackResult.result.billingTransactions = new ArrayList<>();
                listener.onResult(callbackResult);
                return;
            }

            NXPActivityUtil.runOnUiThread(() -> {
                // Cleared just before the restore on the UI thread, because this restore also
                // covers any pending out-of-app purchases, so no separate observer event is
                // needed.
                needRestore = false;
                Billing.restore(activity, restoreInfo, showProgressIndicator, false, vendorCallback);
            });
        });
    }

    /**
     * The flag is cleared only when an observer receives the event. With no observer the notice
     * stays pending until setOutOfAppPurchaseObserver dispatches again.
     */
    private void dispatchOutOfAppPurchasesEvent() {
        if (!needRestore) {
            return;
        }

        NXPBillingOutOfAppPurchasesObserver observer = this.outOfAppPurchasesObserver;
        if (observer != null) {
            needRestore = false;
            observer.onPurchasesUpdated();
        }
    }

    /**
     * Builds one NXToyBillingTransaction for each store transaction. It fills only the transaction
     * list; callers set the request tag and the top-level error fields.
     */
    private NXToyBillingResult makeBillingResult(List<Transaction> transactions) {
        NXToyBillingResult result = new NXToyBillingResult();
        List<NXToyBillingTransaction> resultList = new ArrayList<>();
        for (Transaction transaction : transactions) {
            NXToyBillingTransaction resultTransaction = new NXToyBillingTransaction();

            // Every purchased product goes into the products list, whatever the count.
            for (PaymentProduct paymentProduct : transaction.getPaymentProductList()) {
                NXPPaymentProduct product = new NXPPaymentProduct();
                product.productId = paymentProduct.productId;
                product.quantity = paymentProduct.quantity;
                resultTransaction.products.add(product);
            }

            // The single productId and quantity fields are filled only for one-product
            // transactions. A transaction with two products has both in products but leaves these
            // fields at their defaults.
            if (transaction.getPaymentProductList().size() == 1) {
                PaymentProduct paymentProduct = transaction.getPaymentProductList().get(0);
                resultTransaction.quantity = paymentProduct.quantity;
                resultTransaction.productId = paymentProduct.productId;
            }

            if (transaction.getState() != null) {
                // The state is matched by its numeric value, not by enum identity.
                resultTransaction.state = NXToyBillingTransaction.State.getStateFromValue(transaction.getState().getValue());
            }

            if (transaction.getStampId() != null) {
                resultTransaction.stampId = transaction.getStampId();
            }

            if (transaction.getStampToken() != null) {
                resultTransaction.stampToken = transaction.getStampToken();
            }

            if (transaction.getServicePayloadString() != null) {
                resultTransaction.servicePayload = transaction.getServicePayloadString();
            }

            if (transaction.getBillingPlanType() != null) {
                // The plan type is matched by enum name. Enum valueOf throws
                // IllegalArgumentException if NXToyBillingTransaction.Type has no constant with
                // that name.
                resultTransaction.type = NXToyBillingTransaction.Type.valueOf(transaction.getBillingPlanType().name());
            }

            // The error is copied onto each transaction's own error object, so a restore that
            // returns several transactions keeps each one's failure separate.
            com.callalin.platform.store.billing.Error error = transaction.getError();
            if (error != null) {
                resultTransaction.error.code = error.getCode();
                resultTransaction.error.message = error.getMessage();
                resultTransaction.error.description = error.getDescription();
            }

            resultList.add(resultTransaction);
        }

        result.result.billingTransactions = resultList;
        return result;
    }

    /**
     * Returns an empty string until initializeNexonStore has loaded the reader, so version 2
     * messages may be empty even when the error codes are set.
     */
    private String getString(int resourceID) {
        NXPStringResourceReader reader = this.stringResourceReader;
        if (reader == null) {
            return "";
        }
        return reader.getString(resourceID);
    }

    /**
     * Read fresh from the session on every call. Callers compare it with LoginTypeNotLogined to
     * refuse billing for users who are not logged in.
     */
    private int getLoginType() {
        return NXToySessionManager.getInstance().getSession().getType();
    }

    /**
     * Only called from the store's onUpdateStoreInfo callback; the value set here decides whether
     * requestPayment and restore use the version 2 result format.
     */
    private void setDeliveryVersion(int version) {
        this.deliveryVersion = version;
    }
}
