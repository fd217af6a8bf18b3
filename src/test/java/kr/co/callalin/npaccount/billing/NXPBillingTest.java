/*
 * Exercises the NXPBilling singleton from product lookup through payment, delivery and restore to
 * the store's own pages. Each test runs against the server started in setUp and a BillingClient
 * whose static fields it sets: PRODUCTS describes store items, paid decides whether a purchase
 * goes through, and OWNED holds what the store still owns. StoreEndpoints keeps stamps by stampId
 * with a state the tests read (issued, purchased, finished), and deliveryVersion chooses whether
 * the client or the store finishes delivery. pay and restore wrap the serial-task calls and wait
 * for their single result. tearDown resets paid and disposes the singleton.
 */
package kr.co.callalin.npaccount.billing;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.maplem.module.MapleUnityActivity;
import com.callalin.platform.store.billing.Constants;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.StoreEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/** The legacy billing facade over the store module, the Play billing stand-in and the store-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NXPBillingTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NXPBilling billing = NXPBilling.getInstance();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // Stamps and the delivery version are static, so they are reset before each test;
        // otherwise stamps from an earlier test would appear in a restore.
        StoreEndpoints.STAMPS.clear();
        StoreEndpoints.deliveryVersion = 1;
        // The third and fourth fields come back as localizedPrice and priceAmountMicros; 990000
        // micros is 0.99 in the currency.
        BillingClient.PRODUCTS.put("gem100", new String[]{"100 gems", "A bag of gems", "$0.99", "990000", "USD"});
        // Payments require a signed-in user; paymentErrorPaths clears this user to reach the 5001
        // error.
        signIn(4, "7001", "token-s");
    }

    @After
    public void tearDown() {
        // paid is static, so it is reset here to start the next test from a store that declines
        // purchases.
        BillingClient.paid = false;
        billing.dispose();
    }

    private NXToyBillingResult pay(String productId) throws InterruptedException {
        NXPPaymentInfo info = new NXPPaymentInfo();
        info.productId = productId;
        info.servicePayload = "payload-1";
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // The callback carries an NXToyResult, so the awaited value is cast to the billing result
        // a payment returns.
        billing.requestPaymentInSerialTask(activity, info, result::set);
        return (NXToyBillingResult) await(result);
    }

    private NXToyBillingResult restore() throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        billing.restoreInSerialTask(activity, (NXPRestoreInfo) null, false, result::set);
        return (NXToyBillingResult) await(result);
    }

    @Test
    public void productsAreRequestedFromTheStore() throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // The list holds a duplicate and a padded id, yet only two products come back: the
        // duplicate is merged, and " unknown " is trimmed to unknown, which the store does not
        // list, so it is marked valid 0.
        billing.requestProductsInSerialTask(activity, Arrays.asList("gem100", "gem100", " unknown "), result::set);
        NXToyRequestProductsResult products = (NXToyRequestProductsResult) await(result);
        assertEquals(0, products.errorCode);
        assertEquals(2, products.result.products.size());
        for (NXToyBillingProduct product : products.result.products) {
            if (product.productId.equals("gem100")) {
                assertEquals(1, product.valid);
                assertEquals("$0.99", product.localizedPrice);
                assertEquals(990000L, product.priceAmountMicros);
            } else {
                assertEquals("unknown", product.productId);
                assertEquals(0, product.valid);
            }
        }
    }

    @Test
    public void aSubscriptionIsListedWithItsPeriodAndTrialAndBoughtToStayOwnedAcknowledged() throws InterruptedException {
        // The two extra fields give a P1M period and an introductory offer; the asserts read them
        // back as 1 Month and as a 7 Day free trial with no pay-up-front offer.
        BillingClient.PRODUCTS.put("pass.month", new String[]{"Monthly pass", "A pass each month", "$4.99", "4990000", "USD", "P1M", "Free;0;P7D;1"});
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        billing.requestProductsInSerialTask(activity, Arrays.asList("gem100", "pass.month"), result::set);
        NXToyRequestProductsResult products = (NXToyRequestProductsResult) await(result);
        assertEquals(2, products.result.products.size());
        for (NXToyBillingProduct product : products.result.products) {
            if (product.productId.equals("pass.month")) {
                assertEquals("subs", product.type);
                assertEquals("1 Month", product.subscriptionPeriod.numberOfPeriods + " " + product.subscriptionPeriod.unit);
                assertEquals("7 Day", product.subscriptionIntroductory.freeTrial.period.numberOfPeriods + " " + product.subscriptionIntroductory.freeTrial.period.unit);
                assertNull(product.subscriptionIntroductory.payUpFront);
            } else {
                // gem100 is defined with five fields only, so it is an in-app item and both
                // subscription fields stay null.
                assertNull(product.subscriptionPeriod);
                assertNull(product.subscriptionIntroductory);
            }
        }

        BillingClient.paid = true;
        NXToyBillingTransaction subscription = pay("pass.month").result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, subscription.state);
        assertEquals(NXToyBillingTransaction.Type.Subscription, subscription.type);
        // The paid subscription remains in OWNED and is acknowledged; it is found by its stampId
        // inside the purchase JSON.
        assertTrue(BillingClient.OWNED.values().stream().filter(p -> p.getOriginalJson().contains(subscription.stampId)).findFirst().get().isAcknowledged());
        NXToyBillingTransaction inapp = pay("gem100").result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.Type.Inapp, inapp.type);
        // The in-app purchase is no longer in OWNED at all once payment completes.
        assertFalse(BillingClient.OWNED.values().stream().anyMatch(p -> p.getOriginalJson().contains(inapp.stampId)));

        // both stamps are paid, not yet delivered: the restore gives each with its own type
        List<NXToyBillingTransaction> restored = restore().result.billingTransactions;
        // The in-app stamp comes first and the subscription second, the reverse of the order they
        // were paid in.
        assertEquals(Arrays.asList(inapp.stampId, subscription.stampId), Arrays.asList(restored.get(0).stampId, restored.get(1).stampId));
        assertEquals(NXToyBillingTransaction.Type.Subscription, restored.get(1).type);
    }

    @Test
    public void purchaseTheStoreLeavesUnpaidFailsAsUserCancel() throws InterruptedException {
        NXToyBillingResult result = pay("gem100");
        // With paid false the store returns no purchase, which maps to
        // BillingVendorPurchaseUserCancel; a stamp was still created and stays issued.
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), result.errorCode);
        NXToyBillingTransaction transaction = result.result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.State.Failed, transaction.state);
        assertEquals("issued", StoreEndpoints.STAMPS.get(transaction.stampId).get("state"));
        // An issued but unpaid stamp is not offered by restore.
        assertTrue(restore().result.billingTransactions.isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedThenDeliveredByItsStampAndFinishedOnce() throws InterruptedException {
        BillingClient.paid = true;
        NXToyBillingResult result = pay("gem100");
        assertEquals(0, result.errorCode);
        NXToyBillingTransaction transaction = result.result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, transaction.state);
        assertEquals("gem100", transaction.productId);
        assertEquals("payload-1", transaction.servicePayload);
        // The stampId is t followed by 13 digits, a colon, 32 letters or digits, and the suffix
        // :gps.
        assertTrue(transaction.stampId.matches("^t\\d{13}:[0-9a-zA-Z]{32}:gps$"));
        assertEquals("purchased", StoreEndpoints.STAMPS.get(transaction.stampId).get("state"));

        AtomicReference<NXToyResult> finished = new AtomicReference<>();
        // Finishing uses the stampToken rather than the stampId and moves the stamp to finished.
        billing.finishForServerless(transaction.stampToken, finished::set);
        NXToyBillingResult finish = (NXToyBillingResult) await(finished);
        assertEquals(0, finish.errorCode);
        assertEquals(NXToyBillingTransaction.State.Finished, finish.result.billingTransactions.get(0).state);
        assertEquals("finished", StoreEndpoints.STAMPS.get(transaction.stampId).get("state"));

        // a stamp is delivered once; a missing token starts no order
        finished.set(null);
        billing.finishForServerless(transaction.stampToken, finished::set);
        // Finishing the same token again gives error code 4003.
        assertEquals(4003, await(finished).errorCode);
        finished.set(null);
        billing.finishForServerless("", finished::set);
        assertEquals(Constants.ErrorCode.BillingParameterInvalidError.getValue(), await(finished).errorCode);
    }

    @Test
    public void restoreGivesPaidStampsNotYetDeliveredAndDeliveryTwoFinishesThem() throws InterruptedException {
        BillingClient.paid = true;
        String stampId = pay("gem100").result.billingTransactions.get(0).stampId;

        NXToyBillingResult restored = restore();
        assertEquals(1, restored.result.billingTransactions.size());
        assertEquals(stampId, restored.result.billingTransactions.get(0).stampId);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, restored.result.billingTransactions.get(0).state);

        // delivery 2.0: restore delivers the stamps itself and answers with a code only
        StoreEndpoints.deliveryVersion = 2;
        // After dispose, the next restore runs with deliveryVersion 2 and delivers the stamp
        // itself.
        billing.dispose();
        restored = restore();
        assertEquals(0, restored.errorCode);
        assertTrue(restored.result.billingTransactions.isEmpty());
        assertEquals("finished", StoreEndpoints.STAMPS.get(stampId).get("state"));
        // A further version-2 restore finds nothing left to deliver and reports
        // BillingRestoreEmptyTransactions instead of 0.
        assertEquals(Constants.ErrorCode.BillingRestoreEmptyTransactions.getValue(), restore().errorCode);
    }

    @Test
    public void paidPurchaseWithDeliveryTwoIsFinishedByTheStoreAndAnswersWithTextOnly() throws InterruptedException {
        StoreEndpoints.deliveryVersion = 2;
        BillingClient.paid = true;
        NXToyBillingResult result = pay("gem100");
        assertEquals(0, result.errorCode);
        // Under delivery 2 a successful payment carries no transactions, only the success message
        // text from the resources.
        assertTrue(result.result.billingTransactions.isEmpty());
        assertEquals(activity.getString(com.callalin.npaccount.R.string.npres_store_delivery_success_message), result.errorText);
        // STAMPS was cleared in setUp and only one payment was made, so the first value is that
        // payment's stamp.
        assertEquals("finished", StoreEndpoints.STAMPS.values().iterator().next().get("state"));

        BillingClient.paid = false;
        result = pay("gem100");
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), result.errorCode);
        assertEquals(activity.getString(com.callalin.npaccount.R.string.npres_store_canceled_purchase_message), result.errorText);
    }

    @Test
    public void paymentErrorPaths() throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // A null payment info is rejected with ParameterInvalidError.
        billing.requestPaymentInSerialTask(activity, (NXPPaymentInfo) null, result::set);
        assertEquals(Constants.ErrorCode.ParameterInvalidError.getValue(), await(result).errorCode);

        NXPPaymentInfoV2 two = new NXPPaymentInfoV2();
        two.products.add(new NXPPaymentInfoV2.Product());
        two.products.add(new NXPPaymentInfoV2.Product());
        result.set(null);
        // A V2 payment listing two products is answered with StoreNotSupport.
        billing.requestPaymentV2InSerialTask(activity, two, result::set);
        assertEquals(Constants.ErrorCode.StoreNotSupport.getValue(), await(result).errorCode);

        // With no user in the session, even an empty payment info fails with 5001.
        NXToySessionManager.getInstance().onUpdateUser(null);
        result.set(null);
        billing.requestPaymentInSerialTask(activity, new NXPPaymentInfo(), result::set);
        assertEquals(5001, await(result).errorCode);
    }

    @Test
    public void itemPurchasableInTheCountryIsChecked() throws InterruptedException {
        StoreEndpoints.UNPURCHASABLE.add("blocked");
        AtomicReference<NXToyBillingCheckPurchasableItemResult> result = new AtomicReference<>();
        // The padded item code is trimmed to open before it is checked.
        billing.checkPurchasableItem(" open ", result::set);
        assertTrue(await(result).result.item.isPurchasable);
        assertEquals("open", result.get().result.item.itemCode);
        result.set(null);
        billing.checkPurchasableItem("blocked", result::set);
        // An item code added to UNPURCHASABLE comes back with isPurchasable false.
        assertFalse(await(result).result.item.isPurchasable);
    }

    @Test
    public void simulatedPromoPaymentGoesThroughTheStoreWithItsMarker() throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        kr.co.callalin.toy.store.TempPromoTest.billingSimulatePromoPayment(activity, "gem100", result::set);
        // The promotion path uses the same store, so an unpaid store again gives user cancel.
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), await(result).errorCode);

        BillingClient.paid = true;
        result.set(null);
        kr.co.callalin.toy.store.TempPromoTest.billingSimulatePromoPayment(activity, "gem100", result::set);
        NXToyBillingTransaction transaction = ((NXToyBillingResult) await(result)).result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, transaction.state);
        // A paid promotion leaves its stamp marked with promotion set to true.
        assertEquals(true, StoreEndpoints.STAMPS.get(transaction.stampId).get("promotion"));
    }

    @Test
    public void storeReviewIsLaunchedThroughTheGooglePlayVendor() {
        com.google.android.play.core.review.ReviewManager.launched.clear();
        billing.requestStoreReview(activity);
        // The review manager records each activity it launched for, so exactly one entry shows one
        // launch.
        assertEquals(java.util.Collections.singletonList(activity), com.google.android.play.core.review.ReviewManager.launched);
    }

    @Test
    public void subscriptionAndPaymentMethodPagesOpenInPlayFromTheGameActivity() {
        MapleUnityActivity game = Robolectric.buildActivity(MapleUnityActivity.class).setup().get();
        billing.openSubscriptionManagement(game, "maple.pass.month");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The subscription page carries the product id as sku and the app's package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=maple.pass.month&package=" + game.getPackageName(), page.getDataString());
        billing.openPaymentMethodsManagement(game);
        assertEquals("https://play.google.com/store/paymentmethods", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPurchaseMadeInTheStoreOutsideTheAppTellsTheObserverOnce() throws InterruptedException {
        MapleUnityActivity game = Robolectric.buildActivity(MapleUnityActivity.class).setup().get();
        AtomicInteger told = new AtomicInteger();
        billing.setOutOfAppPurchaseObserver(game, told::incrementAndGet);
        AtomicReference<NXToyResult> products = new AtomicReference<>();
        billing.requestProductsInSerialTask(game, Arrays.asList("gem100"), products::set);
        await(products);
        // Registering the observer and requesting products with nothing bought outside the app
        // leaves the count at 0.
        assertEquals(0, told.get());

        BillingClient.paid = true;
        BillingClient.purchaseOutsideApp("gem100");
        shadowOf(Looper.getMainLooper()).idle();
        // After a purchase made outside the app, the observer is set again; the next product
        // request reports the purchase once, so the count goes to 1, not 2.
        billing.setOutOfAppPurchaseObserver(game, told::incrementAndGet);
        products.set(null);
        billing.requestProductsInSerialTask(game, Arrays.asList("gem100"), products::set);
        await(products);
        assertEquals(1, told.get());
    }
}
