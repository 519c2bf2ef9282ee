/*
 * Final checkout step: lists a payment method picker, the order summary and a submit action, then
 * updates the order on the server and runs payment for it. onLongRefresh loads the shop context
 * for the local id and rebuilds the rows, while openPaymentMethod lazily creates the payments flow
 * from the payments integration. Submitting validates the screen state and pushes the basket's
 * fulfillment order to the server. It then checks that the dispatch type is open, requests a
 * payment intent and hands the intent's client secret to the flow. The fields errorMessage and
 * paymentIntent carry state between these steps and gate later submits through validateCheckout,
 * and activity results are forwarded to the flow.
 */
package com.fenvaza.mallcomm.ordering.screens;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.DeveloperMode;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ApiRequests;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryAddress;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryChoice;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryMode;
import com.fenvaza.mallcomm.core.commerce.requests.ordering.dispatch.DispatchConfig;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.checkout.order.PaymentIntent;
import com.fenvaza.mallcomm.ordering.viewmodel.InfoActionItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderSummaryItem;
import com.fenvaza.mallcomm.ordering.viewmodel.TextActionItem;
import com.fenvaza.mallcomm.payment.api.PaymentRequests;
import com.fenvaza.mallcomm.integrations.IntegrationManager;
import com.fenvaza.mallcomm.integrations.payments.PaymentsFlow;
import com.fenvaza.mallcomm.integrations.payments.PaymentsHost;
import com.fenvaza.mallcomm.integrations.payments.PaymentsIntegration;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;

public class FoodOrderCheckoutPayFragment extends ListDetailsFragment {
    private ShopContext shopContext;
    private final ItemsBinder itemsBinder = new ItemsBinder();

    private int localId;
    /**
     * The last fulfillment order sent for update, replaced by the server's copy once the update
     * succeeds.
     */
    private Order order;

    /**
     * Row for picking a payment method, recreated on each refresh; its product info value must be
     * non-null before paying.
     */
    private InfoActionItem paymentMethodItem;
    private PaymentsFlow paymentsFlow;
    /**
     * Display message of a failed payment-intent request; while it is set, validateCheckout shows
     * it and blocks submission.
     */
    private String errorMessage = null;
    /**
     * Intent returned by the server once payment starts; while it is set, further submits only get
     * a please-wait warning.
     */
    private PaymentIntent paymentIntent;

    public FoodOrderCheckoutPayFragment() {
        super(new BackgroundViewModel(Color.WHITE), "FOOD_ORDER_CHECKOUT_PAY");
    }

    /**
     * The checks run in order, and the first failure shows its message and returns false: no
     * context, then a stored error, then a payment already started, then no usable flow or no
     * chosen method. For example, after a failed intent request the stored error wins even when a
     * method is chosen.
     */
    private boolean validateCheckout() {
        ShopContext shopContext = this.shopContext;
        if (shopContext == null) {
            return false;
        }

        if (errorMessage != null) {
            shopContext.showError(errorMessage);
            return false;
        }

        if (paymentIntent != null) {
            shopContext.showWarning(MallcommApplication.getStringResource(R.string.ordering_checkout_payment_please_wait));
            return false;
        }

        PaymentsFlow paymentsFlow = this.paymentsFlow;
        if (paymentsFlow == null || !paymentsFlow.canPay() || paymentMethodItem == null || paymentMethodItem.getProductInfo().getValue() == null) {
            shopContext.showWarning(MallcommApplication.getStringResource(R.string.ordering_payment_option_please_select));
            return false;
        }

        return true;
    }

    private void processPayment(Order order) {
        ShopContext shopContext = this.shopContext;
        PaymentsFlow paymentsFlow = this.paymentsFlow;

        // validateCheckout runs again here, and the local copies are rechecked so the callbacks
        // below can use them.
        if (!validateCheckout() || shopContext == null || paymentsFlow == null || paymentMethodItem == null || paymentMethodItem.getProductInfo().getValue() == null) {
            return;
        }

        // The basket's chosen mode; the order read back from the server has it in no calculator.
        DispatchConfig.DispatchType dispatchType = shopContext.getBasket().getCheckout().getDeliveryChoice().getMode().toOrderType();
        // Payment only proceeds when the shop reports this dispatch type open; a closed one
        // returns with no message here.
        shopContext.checkDispatch(dispatchType, open -> {
            if (!open) {
                return;
            }

            this.shopContext.showInfo(MallcommApplication.getStringResource(R.string.ordering_checkout_payment_processing));

            showProgress();

            String paymentId = paymentMethodItem.getProductInfo().getValue().getPaymentMethodId();
            PaymentRequests
                    .CustomerRequests
                    .createPaymentIntent("foodordering", order.getOrderRef(), paymentId)
                    .then(result -> {
                        // On failure the message is stored, progress is hidden and the error is
                        // shown; the stored message then blocks later submits.
                        if (!result.isSuccess() || result.getData() == null) {
                            setErrorMessage(result.getDisplayMessage());
                            return;
                        }

                        paymentIntent = result.getData();
                        // Developer mode selects the test publishable key; otherwise the live key
                        // is used.
                        String publishableKey = DeveloperMode.getInstance().isEnabled() ? shopContext.getTestPublishableKey() : shopContext.getLivePublishableKey();
                        paymentsFlow.startPayment(this, publishableKey, paymentIntent.getClientSecret(), paymentIntent.getPaymentMethod());
                    });
        });
    }

    /**
     * Progress calls are skipped when the fragment has no host activity.
     */
    private void hideProgress() {
        BaseActivity baseActivity = getHostActivity();
        if (baseActivity != null) baseActivity.hideProgress();
    }

    private void showProgress() {
        BaseActivity baseActivity = getHostActivity();
        if (baseActivity != null) baseActivity.showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shopContext != null && shopContext.getBasket().getItemCount() == 0) {
            NavigationManager.getInstance().notifyFragmentChanged(this);
            return;
        }
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();

        ShopContext shopContext = this.shopContext;
        if (shopContext == null)
        {
            ApiClient
                    .getInstance()
                    .loadContext(this.localId, shop -> {
                        this.shopContext = shop;
                        if (shop != null) onLongRefresh(); else stopRefreshing();
                    });

            return;
        }

        if (shopContext.getBasket().getItemCount() == 0) {
            NavigationManager.getInstance().notifyFragmentChanged(this);
        }

        // A new payment row replaces the previous one on each refresh, and validateCheckout reads
        // the new one.
        paymentMethodItem = new InfoActionItem(shopContext, this::openPaymentMethod);
        ListBuilder builder = new ListBuilder(this, itemsBinder);

        builder.reset();

        builder.addItem(paymentMethodItem);
        builder.addItem(new OrderSummaryItem(shopContext, null, shopContext.getBasket()));
        // The action row calls submitOrder, which starts the update-and-pay chain.
        builder.addItem(new TextActionItem(shopContext, this::submitOrder));

        builder.commit();

        stopRefreshing();
    }

    private void openPaymentMethod() {
        // The flow is created once, and only when a context is loaded and a payments integration
        // is available; later calls reuse it.
        if (paymentsFlow == null && shopContext != null) {
            MallcommApplication.log("selectPaymentMethod", "session == null && orderingContext != null");

            PaymentsIntegration payments = IntegrationManager.getInstance().getPaymentsIntegration();
            if (payments != null) {
                MallcommApplication.log("selectPaymentMethod", "payments != null");

                DeliveryChoice choice = shopContext.getBasket().getCheckout().getDeliveryChoice();

                // Only the delivery mode passes an address to the flow; other modes pass null.
                DeliveryAddress address = choice.getMode() == DeliveryMode.delivery ? choice.getAddress() : null;

                if (shopContext != null) {
                    paymentsFlow = payments.createFlow(this, new PaymentsHost() {
                    }, address);
                }
            }
        }

        if (paymentsFlow != null) {
            MallcommApplication.log("selectPaymentMethod", "showPaymentMethodSelection");
            paymentsFlow.close();
        }
    }

    /**
     * Stores the message for validateCheckout, hides the progress shown by processPayment, and
     * shows the error when a context exists.
     */
    private void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;

        hideProgress();

        if (shopContext != null) {
            shopContext.showError(this.errorMessage);
        }
    }

    private void submitOrder() {
        if (!validateCheckout()) {
            return;
        }

        ShopContext shopContext = this.shopContext;
        if (shopContext == null)
        {
            return;
        }

        Basket basket = shopContext.getBasket();

        // A basket with no fulfillment order makes the submit do nothing further.
        order = basket.getFulfillment();
        if (order != null) {
            ApiRequests
                    .OrderRequests
                    .updateOrder(shopContext, basket, order)
                    .then(result -> {
                        // A failed update shows the server message and stops before any payment
                        // request is made.
                        if (!result.isSuccess() || result.getData() == null)
                        {
                            shopContext.showError(result.getDisplayMessage());
                            return;
                        }

                        basket.setFulfillment(result.getData());
                        // The order returned by the server replaces the local one, in the basket
                        // too, before payment starts.
                        order = result.getData();

                        processPayment(order);
                    });
        }
    }

    public static FoodOrderCheckoutPayFragment newInstance(String category, int localId) {
        FoodOrderCheckoutPayFragment fragment = new FoodOrderCheckoutPayFragment();
        // The arguments carry the local id under the key that restoreArgs reads.
        Bundle args = ItemFragment.newArgs(null, category);

        args.putInt("localid", localId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String createTitle() {
        return "FOOD_ORDER_CHECKOUT_PAY/" + this.localId;
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);

        setCategory(ItemFlags.app_ordering.getCategory(requireContext()));

        this.localId = args.getInt("localid");
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsBinder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from screens started by the payments flow are passed back to it; before a flow
        // exists they are ignored here.
        PaymentsFlow paymentsFlow = this.paymentsFlow;
        if (paymentsFlow != null) {
            paymentsFlow.onActivityResult(requestCode, resultCode, data);
        }
    }
}
