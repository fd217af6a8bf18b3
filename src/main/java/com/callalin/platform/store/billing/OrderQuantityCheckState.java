/*
 * Order state that may ask the user about purchase quantity through an optional store UI before
 * the order moves on; getNextOrderState gives OrderIssueState. It skips straight ahead when that
 * UI cannot be loaded, when the vendor does not allow multi-quantity payment, or for vendor types
 * other than ONE and GOOGLE. GOOGLE forces the quantity to 1 and may only show a caution dialog.
 * ONE may show a selection dialog whose answer becomes the product quantity. A dialog error is
 * recorded as BillingVendorPurchaseUserCancel and sends the order to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.interfaces.StoreUIInterface;
import com.callalin.platform.store.vendor.VendorHolder;

public class OrderQuantityCheckState extends OrderState {

    /**
     * Set by process and used by both dialog helpers, so processForGoogle and processForOne depend
     * on process having run first.
     */
    private StoreUIInterface storeUI;

    Transaction.State getState() {
        return Transaction.State.QuantityChecked;
    }

    @Override
    public OrderState getNextOrderState() {
        return new OrderIssueState();
    }

    void process(final Order order) {
        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to check quantity.");

        // The UI is loaded by reflection again on every call; a null result means no dialog at
        // all.
        storeUI = getStoreUI();
        if (storeUI == null) {
            ToyLog.dd("skip dialog. StoreUI is null.");
            setNextState(order);
            return;
        }

        if (VendorHolder.get().isAvailableMultiQuantityPayment() == false) {
            ToyLog.dd("no action for multi quantity payment selection dialog. availableMultiQuantityPayment(vendor): false");
            setNextState(order);
            return;
        }

        VendorHolder.VendorType vendorType = VendorHolder.getType();
        switch (vendorType) {
            case ONE:
                processForOne(order);
                break;
            case GOOGLE:
                processForGoogle(order);
                break;
            default:
                setNextState(order);
                break;
        }
    }


    /**
     * 【Google】
     * 複数数量支払い可否とライセンス制限有無により、alertを表示する画面
     */
    public void processForGoogle(final Order order) {
        final Transaction transaction = order.getTransaction();
        //  invalid type or empty payment products.
        if (transaction.getPaymentProductList().isEmpty()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            order.setOrderState(new OrderFailState());
            return;
        }
        final PaymentProduct paymentProduct = (PaymentProduct) transaction.getPaymentProductList().get(0);
        // Quantity is reset to 1 before the check, so on GOOGLE the caution dialog never changes
        // the quantity.
        paymentProduct.quantity = 1;

        //  ダイアログ出力可否判別
        if (shouldShowMultiQuantityPaymentCautionDialog(paymentProduct) == false) {
            setNextState(order);
            return;
        }

        //  ダイアログ表示
        storeUI.showMultiQuantityPaymentCautionDialog(order.getActivity(), paymentProduct.availableQuantity, new StoreUIInterface.StoreMultiQuantityPaymentCautionResultCallback() {
            @Override
            public void onResult(Error error) {
                if (error != null) {
                    // The UI error's code is replaced by BillingVendorPurchaseUserCancel while its
                    // message and description are kept.
                    transaction.setError(Error.createError(
                            Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(),
                            error.getMessage(),
                            error.getDescription()));
                    order.setOrderState(new OrderFailState());
                    return;
                }
                setNextState(order);
            }
        });
    }

    /**
     * Shows the caution only when multi-quantity is enabled, the product is restricted and
     * availableQuantity is between 1 and 9. For example, 5 shows it, while 0 or 10 do not.
     */
    private boolean shouldShowMultiQuantityPaymentCautionDialog(PaymentProduct paymentProduct) {

        if (paymentProduct.multiQuantityEnabled == false) { // 複数数量支払い可否
            ToyLog.dd("no action for multi quantity payment caution dialog. multiQuantityEnabled(transaction): false");
            return false;
        }

        if (paymentProduct.restricted == false) { // 払い限度回数が決まっている
            ToyLog.dd("no action for multi quantity payment caution dialog. restricted(transaction): false");
            return false;
        }

        // 制限であること
        if (paymentProduct.availableQuantity > 0 && paymentProduct.availableQuantity < 10) {
            return true;
        }

        ToyLog.dd("no action for multi quantity payment caution dialog. availableQuantity(transaction): " + paymentProduct.availableQuantity);
        return false;
    }

    /**
     * 【ONE】
     * 一括の数量選択ダイアログを出力
     */
    public void processForOne(final Order order) {
        final Transaction transaction = order.getTransaction();
        //  invalid type or empty payment products.
        if (transaction.getPaymentProductList().isEmpty()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            order.setOrderState(new OrderFailState());
            return;
        }
        // Unlike the GOOGLE path, quantity is not reset here, so a skipped dialog leaves any
        // existing quantity in place.
        final PaymentProduct paymentProduct = (PaymentProduct) transaction.getPaymentProductList().get(0);

        //  ダイアログ出力可否判別
        if (shouldShowMultiQuantitySelectionDialog(transaction) == false) {
            setNextState(order);
            return;
        }

        storeUI.showMultiQuantitySelectionDialog(order.getActivity(), paymentProduct.availableQuantity, new StoreUIInterface.StoreMultiQuantitySelectionResultCallback() {
            @Override
            public void onResult(int quantity, Error error) {
                if (error != null) {
                    transaction.setError(Error.createError(
                            Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(),
                            error.getMessage(),
                            error.getDescription()));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                //  order transaction に設定
                paymentProduct.quantity = quantity;
                setNextState(order);
            }
        });
    }

    /**
     * Requires multi-quantity enabled, the transaction's quantity dialog flag and an
     * availableQuantity of at least 2. For example, availableQuantity 1 skips the dialog and the
     * quantity is not touched.
     */
    private boolean shouldShowMultiQuantitySelectionDialog(Transaction transaction) {
        final PaymentProduct paymentProduct = (PaymentProduct) transaction.getPaymentProductList().get(0);

        if (paymentProduct.multiQuantityEnabled == false) {
            ToyLog.dd("no action for multi quantity payment selection dialog. multiQuantityEnabled(transaction): false");
            return false;
        }

        if (transaction.getQuantityDialogFlag() == false) {
            ToyLog.dd("no action for multi quantity payment selection dialog. quantityDialogFlag(transaction): false");
            return false;
        }

        // available quantity is 1 or less
        if (paymentProduct.availableQuantity <= 1) {
            ToyLog.dd("no action for multi quantity payment selection dialog. availableQuantity(transaction): " + paymentProduct.availableQuantity);
            return false;
        }

        return  true;
    }


    /**
     * Creates the UI through its no-argument constructor. Any Throwable, including an absent
     * class, is only logged and yields null.
     */
    private StoreUIInterface getStoreUI() {

        StoreUIInterface storeUI = null;
        try {
            Class<?> cls = Class.forName("kr.co.callalin.toy.android.ui.store.NXPStoreUI");
            storeUI = (StoreUIInterface) cls.newInstance();
        } catch (Throwable exception) {
            ToyLog.dd("exception : " + exception.getMessage());
        }

        return storeUI;
    }
}
