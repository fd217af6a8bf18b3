/*
 * Exposes static entry points for the store's billing flows: product lookup, country
 * purchasability check, payment, restore, finish and simulated payment. Each entry point checks
 * its input and may first query the server through NXToyRequestPostman for market products or the
 * country check. It then hands the work to the vendor from VendorHolder, or wraps it in a
 * Transaction and runs it through an Order created by OrderFactory. Results come back only through
 * the callback interfaces declared here; no method returns a value. The payment paths show
 * LoadingProgressBar once their checks pass and dismiss it when their callback fires, while
 * restore shows it only on request.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyCheckCountryRequest;
import com.callalin.platform.store.billing.request.NXToyMarketProductsRequest;
import com.callalin.platform.store.billing.result.NXToyCheckCountryResult;
import com.callalin.platform.store.billing.result.NXToyMarketProductsResult;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Billing {

    /**
     * On the useGamania path a vendor error can still arrive with id-only placeholder products in
     * the list, so check error before trusting the products.
     */
    public interface RequestProductsCallback {
        void onRequestProductsCompleted(List<Product> products, Error error);
    }

    /**
     * Failures come back inside the Transaction rather than as a separate argument; every early
     * rejection in this class sets an error and usually the Failed state.
     */
    public interface RequestPaymentCallback {
        void onRequestPaymentCompleted(Transaction transaction);
    }

    /**
     * Called once, with regular restored transactions first and subscription restores after them.
     */
    public interface RestoreCallback {
        void onRestored(List<Transaction> transactionList);
    }

    public interface FinishCallback {
        void onFinished(Transaction transaction);
    }

    /**
     * storeItem is null exactly when error is non-null.
     */
    public interface CheckPurchasableItemCallback {
        void onCompleted(StoreItem storeItem, Error error);
    }

    /**
     * Queries the product information registered with the vendor store for the given product ids.
     *
     * @param productIdList The product ids.
     * @param useGamania gamania used: true
     */
    public static void requestProducts(List<String> productIdList, boolean useGamania, final RequestProductsCallback callback) {

        //  1. Product ID cleaning
        List<String> cleanedProductIdList = new ArrayList<>();
        // Deduplication uses a HashSet, so the cleaned list follows hash iteration order, not the
        // caller's order. Trimming happens after deduplication, so ["a", " a"] survives as ["a",
        // "a"].
        if (!Utility.isNullOrEmpty(productIdList)) {
            //  중복제거
            Set<String> set = new HashSet<>(productIdList);
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                String productId = ((String) iterator.next()).trim();
                if (Utility.isNotEmpty(productId)) {
                    cleanedProductIdList.add(productId);
                }
            }
        }

        //  2. parameter check
        if (cleanedProductIdList.isEmpty()) {
            // A null list, an empty list, or a list holding only blank ids all end here, with an
            // empty list and BillingParameterInvalidError.
            Error error = Error.createError(Constants.ErrorCode.BillingParameterInvalidError);
            callback.onRequestProductsCompleted(Collections.<Product>emptyList(), error);
            return;
        }

        // With useGamania the server first filters the ids before the vendor is asked; otherwise
        // the vendor is asked for all of them directly.
        if (useGamania) {
            requestProductDetailsForGamania(cleanedProductIdList, callback);
        } else {
            requestProductDetails(cleanedProductIdList, callback);
        }
    }

    /**
     * Returns one Product per requested id: a full Product for each id the vendor answered, in
     * vendor order, then an id-only Product for each id it did not answer. For example, ids [a, b,
     * c] with vendor answers for c and a give [Product(c), Product(a), Product(b)].
     */
    private static void requestProductDetails(final List<String> productIds, final RequestProductsCallback callback) {
        VendorHolder.get().requestProductDetails(productIds, (productList, error) -> {
            List<Product> resultList = new ArrayList<>();

            if (error == null) {
                List<String> failedIds = new ArrayList<>(productIds);
                for (ProductInterface productInterface : productList) {
                    resultList.add(new Product(productInterface));

                    // 정상적으로 응답한 id는 추후 실패 응답 id 목록을 만드는데 사용하기 위해 실패 제거 목록에서 제거
                    failedIds.remove(productInterface.getProductId());
                }

                // 정상적으로 응답하지 못한 id 처리
                for (String failedId : failedIds) {
                    Product failedProduct = new Product(failedId);
                    resultList.add(failedProduct);
                }
            } else {
                // On a vendor error no placeholders are built; the list stays empty and the
                // vendor's error is forwarded unchanged.
                ToyLog.e("in requestProducts, error:" + error);
            }

            callback.onRequestProductsCompleted(resultList, error);
        });
    }

    /**
     * Asks the server which ids are registered in the market and sends only those to the vendor.
     * Ids the server left out come back as id-only Products appended after the vendor results. The
     * id list is serialized as a JSON array and passed through Utility.base64EncodeStr. The device
     * locale's country code is sent along with it.
     */
    private static void requestProductDetailsForGamania(final List<String> productIds, final RequestProductsCallback callback) {
        NXToyMarketProductsRequest request =
                new NXToyMarketProductsRequest(
                        NexonStore.getMarketType(),
                        NexonStore.getClientId(),
                        Utility.base64EncodeStr((new JSONArray(productIds)).toString()),
                        Locale.getDefault().getCountry(),
                        ""
                );

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestPostman.OnCompletedRequest() {
            @Override
            public void onCompletedRequest(NXToyResult result) {

                // Any non-success code ends the lookup with an empty list and an Error built from
                // the server's code, text and detail.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.e("[market products failed]:" + result.errorText + "(" + result.errorCode + ")");
                    Error error = Error.createError(result.errorCode, result.errorText, result.errorDetail);
                    callback.onRequestProductsCompleted(Collections.<Product>emptyList(), error);
                    return;
                }

                ToyLog.dd("[market products success]");
                final List<String> pids = ((NXToyMarketProductsResult)result).pids;
                if (pids.isEmpty()) {
                    // pids empty 인 경우, Vendor 로 요청하지 않고 Market products 결과로 응답함
                    List<Product> resultList = new ArrayList<>();
                    for (String productId : productIds) {
                        Product failedProduct = new Product(productId);
                        resultList.add(failedProduct);
                    }
                    callback.onRequestProductsCompleted(resultList, null);
                    return;
                }

                // removeAll drops every id the server returned. For example, ids [a, b, c] with
                // pids [b] leave [a, c], which become id-only Products.
                final List<String> removeIds = new ArrayList<>(productIds);
                removeIds.removeAll(pids);
                final List<Product> removeProducts = new ArrayList<>();
                for (String productId : removeIds) {
                    Product failedProduct = new Product(productId);
                    removeProducts.add(failedProduct);
                }

                // The vendor result is copied before the removed ids are appended, and the
                // vendor's error, if any, is passed through with the combined list.
                requestProductDetails(pids, new RequestProductsCallback() {
                    @Override
                    public void onRequestProductsCompleted(List<Product> productsList, Error error) {
                        List<Product> products = new ArrayList<>(productsList);
                        products.addAll(removeProducts);
                        callback.onRequestProductsCompleted(products, error);
                    }
                });
            }
        });
    }

    /**
     * Check whether the item purchase is allowed in the current country.
     *
     * @param clientId    clientId
     * @param userId      user id
     * @param itemId      item id
     * @param callback    the callback
     */
    public static void checkPurchasableItem(
            String clientId, String userId, final String itemId,
            final CheckPurchasableItemCallback callback) {

        // Only the server's answer is used; the vendor is not contacted for this check.
        NXToyCheckCountryRequest request = new NXToyCheckCountryRequest(clientId, userId, itemId);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestPostman.OnCompletedRequest() {
            @Override
            public void onCompletedRequest(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    Error error = Error.createError(result.errorCode, result.errorText, result.errorDetail);
                    callback.onCompleted(null, error);
                    return;
                }

                NXToyCheckCountryResult nxToyCheckCountryResult = (NXToyCheckCountryResult) result;
                // The server's is_purchasable flag is paired with the caller's itemId, not an id
                // from the response.
                StoreItem storeItem = new StoreItem(itemId, nxToyCheckCountryResult.is_purchasable);
                callback.onCompleted(storeItem, null);
            }
        });
    }

    /**
     * Requests payment for the product with the given information.
     *
     * @param paymentInfo payment information
     * @param activity The activity.
     * @param useGamania gamania used: true
     */
    public static void requestPayment(
            final PaymentInfo paymentInfo, final Activity activity, boolean useGamania, final RequestPaymentCallback callback) {

        String itemId = paymentInfo.getItemId();
        String characterId = paymentInfo.getCharacterId();

        // Only non-empty item and character ids are added. A JSONException is only logged, and the
        // payment continues with whatever keys were already added.
        JSONObject stampParameters = new JSONObject();
        try {
            if (Utility.isNotEmpty(itemId)) {
                stampParameters.put("item_id", itemId);
            }
            if (Utility.isNotEmpty(characterId)) {
                stampParameters.put("character_id", characterId);
            }
        }
        catch (JSONException jsonException) {
            ToyLog.e("in requestPayment exception: " + jsonException.getMessage());
        }

        // The transaction starts in Initialized, which BillingOrder.process maps to its
        // vendor-check state.
        Transaction newTransaction = new Transaction(Transaction.State.Initialized)
                .setProducts(paymentInfo.getProducts())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setInflowPath(paymentInfo.getInflowPath())
                .setStampParameters(stampParameters)
                .setQuantityDialogFlag(paymentInfo.getQuantityDialogFlag());

        //  deliver 2.0 does not support payment for serverless.
        if (NexonStore.getDeliveryVersion() == 2 && paymentInfo.isServerless()) {
            // This check runs before the product count is looked at, so a serverless request under
            // delivery version 2 fails with StoreUserSettingError even if its product list is also
            // invalid.
            newTransaction.setError(Error.createError(
                    Constants.ErrorCode.StoreUserSettingError.getValue(),
                    Constants.ErrorCode.StoreUserSettingError.getMessage(),
                    "delivery 2.0 does not support payment for serverless."
            ));
            newTransaction.setState(Transaction.State.Failed);
            callback.onRequestPaymentCompleted(newTransaction);
            return;
        }

        // Exactly one payment product is accepted: a count above 1 fails with StoreNotSupport and
        // a count of 0 fails with BillingParameterInvalidError. Both are reported before any
        // progress bar is shown.
        int productCount = newTransaction.getPaymentProductList().size();
        //  payment in mobile does not support MP.
        if (productCount > 1) {
            newTransaction.setError(Error.createError(
                    Constants.ErrorCode.StoreNotSupport.getValue(),
                    Constants.ErrorCode.StoreNotSupport.getMessage(),
                    "Payment in mobile does not support MP(Multi Products)."
            ));
            newTransaction.setState(Transaction.State.Failed);
            callback.onRequestPaymentCompleted(newTransaction);
            return;
        }

        if (productCount == 0) {
            newTransaction.setError(Error.createError(
                    Constants.ErrorCode.BillingParameterInvalidError.getValue(),//  invalid parameter error code.
                    Constants.ErrorCode.BillingParameterInvalidError.getMessage(),
                    "transaction.paymentProducts is empty."
            ));

            newTransaction.setState(Transaction.State.Failed);
            callback.onRequestPaymentCompleted(newTransaction);
            return;
        }

        // From here on, paymentCallback is what dismisses the bar, after the caller's callback has
        // returned. It covers both success and the useGamania failures.
        LoadingProgressBar.show(activity);

        //  결제 살행
        RequestPaymentCallback paymentCallback = new RequestPaymentCallback () {
            @Override
            public void onRequestPaymentCompleted(Transaction transaction) {
                callback.onRequestPaymentCompleted(transaction);
                LoadingProgressBar.dismiss();
            }
        };

        if (useGamania) {
            requestPaymentForGamania(newTransaction, activity, paymentCallback);
        } else {
            requestPayment(newTransaction, activity, paymentCallback);
        }
    }

    /**
     * Runs the transaction through an Order. Under delivery version 1 the order's result goes
     * straight back; otherwise the result may first pass through BillingDeliverer.
     */
    private static void requestPayment(
            Transaction newTransaction, final Activity activity, final RequestPaymentCallback callback) {

        Order order = OrderFactory.createOrder(newTransaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                if (NexonStore.getDeliveryVersion() == 1) {
                    callback.onRequestPaymentCompleted(transaction);
                } else {
                    // v2 後処理
                    boolean isSubscription = (transaction.getBillingPlanType() == Transaction.Type.Subscription);
                    boolean isEveInflow = "eve".equals(transaction.getInflowPath());
                    boolean shouldV2Process = !(isSubscription || isEveInflow);
                    // Only an error-free transaction that is neither a subscription nor inflow
                    // path "eve" goes to the deliverer. For example, an error-free in-app purchase
                    // with inflow "shop" is delivered, while a subscription or any failed
                    // transaction is reported as it is.
                    if (!(transaction.getError() == null && shouldV2Process)) {
                        callback.onRequestPaymentCompleted(transaction);
                    } else {// V2
                        List<Transaction> transactionList = new LinkedList<>();
                        transactionList.add(transaction);

                        BillingDeliverer billingDeliverer = new BillingDeliverer(transactionList, new BillingDeliverer.Callback() {
                            @Override
                            public void onCompleted(List<Transaction> refundedTransactionList) {
                                // A non-empty list from the deliverer reports the transaction
                                // unchanged. An empty list turns it into a Failed transaction
                                // carrying UnknownError with the detail "Refunded transaction.".
                                if (refundedTransactionList.isEmpty() == false) {
                                    callback.onRequestPaymentCompleted(transaction);
                                } else {
                                    Constants.ErrorCode errorCode = Constants.ErrorCode.UnknownError;
                                    Error refundError = Error.createError(errorCode.getValue(), errorCode.getMessage(), "Refunded transaction.");
                                    transaction.setError(refundError);
                                    ToyLog.e(
                                            "Failure during processing delivery. code:" + refundError.getCode() +
                                                    ", message:" + refundError.getMessage() +
                                                    ", transaction:" + transaction);
                                    transaction.setState(Transaction.State.Failed);

                                    callback.onRequestPaymentCompleted(transaction);
                                }
                            }
                        });
                        billingDeliverer.start();
                    }
                }
            }
        });
    }

    /**
     * Queries market products again for only the first payment product's id and continues to the
     * normal payment path only if the server's pids contain it. The public requestPayment has
     * already required exactly one product, so get(0) always has an element.
     */
    private static void requestPaymentForGamania(
            final Transaction newTransaction, final Activity activity, final RequestPaymentCallback callback) {

        // 1. 작성된 트랜젝션의 PaymentProduct에 적재된 1개의 상품(productId)만 읽어 온다.
        PaymentProduct paymentProduct = (PaymentProduct) newTransaction.getPaymentProductList().get(0);

        // 2. NXToyRequestPostman 클래스를 이용해서 market products를 다시 조회한다.
        NXToyMarketProductsRequest request =
                new NXToyMarketProductsRequest(
                        NexonStore.getMarketType(),
                        NexonStore.getClientId(),
                        Utility.base64EncodeStr((new JSONArray(Collections.singletonList(paymentProduct.productId))).toString()),
                        Locale.getDefault().getCountry(),
                        ""
                );
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestPostman.OnCompletedRequest() {
            @Override
            public void onCompletedRequest(NXToyResult result) {
                // A server failure puts the server's error on the transaction, marks it Failed and
                // reports it without starting an Order.
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.e("[market products failed]:" + result.errorText + "(" + result.errorCode + ")");
                    Error error = Error.createError(result.errorCode, result.errorText, result.errorDetail);
                    newTransaction.setError(error);
                    newTransaction.setState(Transaction.State.Failed);
                    callback.onRequestPaymentCompleted(newTransaction);
                    return;
                }  else {
                    ToyLog.dd("[market products  success]");
                    // 2-2. Gamania에 등록되어 있는 상품인지 검무한다.
                    List<String> pids = ((NXToyMarketProductsResult)result).pids;
                    if(pids.contains(paymentProduct.productId)==true) {
                        requestPayment(newTransaction, activity, callback);
                    } else {
                        // 3-1. 등록되어 있지 않은 상품이면 에러로 응답
                        newTransaction.setError(Error.createError(Constants.ErrorCode.BillingVendorUnregisteredProduct));
                        newTransaction.setState(Transaction.State.Failed);
                        callback.onRequestPaymentCompleted(newTransaction);
                    }
                }
            }
        });
    }


    /**
     * Restores transactions with the given information.
     *
     * @param activity the activity.
     * @param restoreInfo the restore information.
     */
    public static void restore(
            Activity activity, final RestoreInfo restoreInfo, boolean showProgressIndicator, boolean useGamania, final RestoreCallback callback) {

        // The bar is shown only when requested, but the inner callback calls dismiss in every
        // case.
        if (showProgressIndicator) {
            LoadingProgressBar.show(activity);
        }

        // Both callbacks share mergedList. The subscription query starts only after the regular
        // restore completes, so regular entries always come before subscription entries.
        final List<Transaction> mergedList = new LinkedList<>();

        //  1. restore내역 조회
        Restore.restore(restoreInfo, new Restore.DidComplete() {
            @Override
            public void onCompleted(List<Transaction> transactionList) {

                mergedList.addAll(transactionList);

                //  2. 구독 restore내역 조회
                Restore.restoreSubscriptions(restoreInfo, new Restore.DidComplete() {
                    @Override
                    public void onCompleted(List<Transaction> transactionList) {
                        LoadingProgressBar.dismiss();

                        mergedList.addAll(transactionList);

                        callback.onRestored(mergedList);
                    }
                });
            }
        });
    }

    /**
     * Builds a Verified in-app transaction carrying the consume token and an empty PaymentProduct.
     * BillingOrder.process maps the Verified state straight to OrderFinishState.
     */
    public static void finish(String consumeToken, FinishCallback callback) {
        final FinishCallback finishCallback = callback;
        Transaction newTransaction = (new Transaction(Transaction.State.Verified))
                .setBillingPlanType(Transaction.Type.Inapp)
                .setStampToken(consumeToken)
                .addPaymentProduct(new PaymentProduct());
        // A null or empty token fails with BillingParameterInvalidError. Unlike the payment
        // rejections, the state is left as Verified.
        if (Utility.isNullOrEmpty(consumeToken)) {
            LoadingProgressBar.dismiss();
            newTransaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            finishCallback.onFinished(newTransaction);
            return;
        }

        OrderFactory.createOrder(newTransaction).process(new Order.ProcessCallback() {
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                finishCallback.onFinished(transaction);
            }
        });
    }

    /**
     * Simulates payment for the product with the given productId.
     */
    public static void simulatePayment(final Activity activity, final String productId, boolean isPromotion, final RequestPaymentCallback callback) {
        // With isPromotion, a fixed marker string is encrypted with NXCrypto using the COMMON type
        // and hex-encoded. It is then passed on as the encrypted user id; without isPromotion,
        // null is passed.
        String promotion = null;
        if (isPromotion) {
            promotion = "store.billing.simulate.promo";

            NXCrypto nxCrypto = new NXCrypto();
            byte[] encryptedBytes = nxCrypto.encrypt(promotion.getBytes(), NXToyCryptoType.COMMON, 0L);
            promotion = NXPByteUtil.bytesToHexString(encryptedBytes);
        }
        simulatePayment(activity, productId, promotion, callback);
    }

    /**
     * Builds a SimulateInitialized transaction for a single product id, which BillingOrder.process
     * starts in the simulated vendor-check state.
     */
    private static void simulatePayment(
            final Activity activity, final String productId, final String encryptedUserId, final RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);

        PaymentProduct paymentProduct = new PaymentProduct();
        paymentProduct.productId = productId;

        Transaction transaction = new Transaction(Transaction.State.SimulateInitialized);
        transaction.addPaymentProduct(paymentProduct);
        transaction.setEncryptedUserId(encryptedUserId);

        // Simulation runs only when the vendor's store type equals "gps". Any other store fails
        // with BillingVendorServiceUnavailableError, and the progress bar is dismissed before the
        // callback.
        if("gps".equals(VendorHolder.get().getStoreType()) == false) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
            transaction.setState(Transaction.State.Failed);
            LoadingProgressBar.dismiss();
            callback.onRequestPaymentCompleted(transaction);
            ToyLog.d("Simulate purchase service unavailable in store");
            return;
        }

        //  시뮬레이터 실행
        Order order = OrderFactory.createOrder(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                callback.onRequestPaymentCompleted(transaction);
            }
        });
    }

}
